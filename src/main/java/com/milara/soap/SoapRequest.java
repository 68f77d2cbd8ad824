/*
 * Builds SOAP request bodies as XML strings for a remote service and supplies the HTTP headers to
 * send with them. Two envelope templates each hold a [CONTENT] marker. Each builder writes an
 * operation element, named by method and bound to nameSpace, into a StringBuilder and swaps it
 * into a template. The ns1 builders read typed values from the params map, which the constructor
 * does not set, so setParams must be called before them. The sky builders read the
 * string-to-string args map given to the constructor, and every text value in any builder goes
 * through StringEscapeUtils.escapeXml before it is written.
 */
package com.milara.soap;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringEscapeUtils;

public class SoapRequest {

	/**
	 * Marker that each builder swaps out with String.replace; it appears exactly once in each
	 * template below, so the operation element lands between the Body tags.
	 */
	private static final String REPACE_CONTENT = "[CONTENT]";

	/**
	 * Envelope with the soap prefix, used by getRequestContent and getRequestContentForRefund. It
	 * declares xsi and xsd but not soapenc, so the refund builder declares soapenc on its own
	 * ticketNos element.
	 */
	private static final String TEMPLETE = "<?xml version='1.0' encoding='utf-8'?>\n"
			+ "<soap:Envelope xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'>\n"
			+ "<soap:Body>\n" + REPACE_CONTENT + "</soap:Body>\n" + "</soap:Envelope>\n";
			/**
			 * Envelope with the soapenv prefix that also declares soapenc at the top. The ns1
			 * builders rely on it: their operation element carries a soapenv:encodingStyle
			 * attribute and their array items use soapenc types, and those prefixes resolve
			 * against this envelope's declarations.
			 */
			private static final String TEMPLETEMAKERESERVATION = "<?xml version='1.0' encoding='utf-8'?>\n" +
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
					"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " +
					"xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
					"<soapenv:Body>\n" + REPACE_CONTENT + "</soapenv:Body>\n" + "</soapenv:Envelope>\n";
	@SuppressWarnings("unused")
	private static final String tag = "SoapRequest";
	/**
	 * Namespace URI bound to the ns1 or sky prefix on the operation element; it is appended
	 * between single quotes without escaping.
	 */
	private String nameSpace;
	/**
	 * Endpoint address, kept for callers through getUrl and setUrl; the request bodies built here
	 * do not include it.
	 */
	private String url;
	/**
	 * Local name of the operation element, used for both its opening and its closing tag.
	 */
	private String method;
	/**
	 * Value for the SOAPAction header; null or empty leaves that header out.
	 */
	private String soapAction;
	/**
	 * Flat name-to-text pairs for the sky builders, one child element per entry.
	 */
	private Map<String, String> args;
	/**
	 * Typed values for the ns1 builders, looked up by fixed key names. Each value is cast to
	 * String, String[] or ArrayList depending on its key, so a wrong type under a key fails with
	 * ClassCastException while the body is being built.
	 */
	private Map<String,Object> params;
	
	
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * Must be called before any ns1 builder, because the constructor leaves params null. The map
	 * is kept by reference, so later changes to it show up in the next build.
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * Takes everything the sky builders need; params is not among the arguments.
	 */
	public SoapRequest(String nameSpace, String url, String method,
			String soapAction, Map<String, String> args) {
		super();
		this.nameSpace = nameSpace;
		this.url = url;
		this.method = method;
		this.soapAction = soapAction;
		this.args = args;
	}
	
	
	
	//订单详情
	public String getRequestContentGetItinerary() {
		// Builds the itinerary request: orderID, getItinerary and a mailInfo array, appended in
		// that order.
		final String encoding = "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		final String encodingns1 ="soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		StringBuilder sb = new StringBuilder();
		
		
		// The opening tag binds ns1 to nameSpace and sets soapenv:encodingStyle; the soapenv
		// prefix resolves because the result goes into TEMPLETEMAKERESERVATION.
		sb.append("<ns1:").append(method).append(" xmlns:ns1='")
				.append(nameSpace).append("' ")
				.append(encodingns1)
				.append(">\n");
		
		// With params null, nothing is written between the opening and closing operation tags.
		if (params != null) {
			String orderID = (String) params.get("orderID");
			String orderIDRequest = "<orderID>" + StringEscapeUtils.escapeXml(orderID) + "</orderID>\n";
			sb.append(orderIDRequest);
			
			
			String getItinerary = (String) params.get("getItinerary");
			String getItineraryRequest = "<getItinerary>" + StringEscapeUtils.escapeXml(getItinerary) + "</getItinerary>\n";
			sb.append(getItineraryRequest);
			
			// The value under key mailInfo[] must be a String[]; if the key is absent, the loop
			// below throws NullPointerException on mailInfo.length.
			String[] mailInfo = (String[]) params.get("mailInfo[]");
			// The declared arrayType is fixed at three items, whatever the length of mailInfo.
			String mailInfoHead = "<mailInfo soapenc:arrayType=\"soapenc:string[3]\" xsi:type=\"soapenc:Array\" "+encoding+">\n";
			sb.append(mailInfoHead);
			// Child tag names go by position: index 0 is mailName, 1 is postalAddress, 2 is
			// postCode. A fourth item throws ArrayIndexOutOfBoundsException at Str[3]. Fewer items
			// leave out the trailing tags; for example, two items yield mailName and postalAddress
			// only.
			String[] Str = { "mailName", "postalAddress", "postCode" };
			for (int i = 0; i < mailInfo.length; i++) {
				String jsonArray = mailInfo[i];
				String mail="<"+Str[i]+">"+StringEscapeUtils.escapeXml(jsonArray)+"</"+Str[i]+">\n";
				sb.append("    ");
				sb.append(mail);
			}
			sb.append("</mailInfo>\n");
			
		}
		// The closing tag is appended outside the null check, so it is written even when params is
		// null.
		sb.append("</ns1:"+method+">\n");
		return TEMPLETEMAKERESERVATION.replace(REPACE_CONTENT, sb.toString());
	}
	
	//价格表
	public String getRequestContentTicketPrice() {
		// Builds the price-table request with elements in this order: terminalId, departure,
		// arrival, departureDate, arrivalTime, flightNo, the cabinInfo array, then planeType.
		final String encoding = "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		final String encodingns1 ="soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("<ns1:").append(method).append(" xmlns:ns1='")
				.append(nameSpace).append("' ")
				.append(encodingns1)
				.append(">\n");
		
		if (params != null) {
			String terminalId = (String) params.get("terminalId");
			String terminalIdRequest = "<terminalId>"+StringEscapeUtils.escapeXml(terminalId)+"</terminalId>\n";
			sb.append(terminalIdRequest);
			
			
			String departure = (String) params.get("departure");
			String departureRequest = "<departure>"+StringEscapeUtils.escapeXml(departure)+"</departure>\n";
			sb.append(departureRequest);
			
			String arrival = (String) params.get("arrival");
			String arrivalRequest = "<arrival>"+StringEscapeUtils.escapeXml(arrival)+"</arrival>\n";
			sb.append(arrivalRequest);
			

			String departureDate = (String) params.get("departureDate");
			String departureDateRequest = "<departureDate>"+StringEscapeUtils.escapeXml(departureDate)+"</departureDate>\n";
			sb.append(departureDateRequest);

			String arrivalTime = (String) params.get("arrivalTime");
			String arrivalTimeRequest = "<arrivalTime>"+StringEscapeUtils.escapeXml(arrivalTime)+"</arrivalTime>\n";
			sb.append(arrivalTimeRequest);
			

			String flightNo = (String) params.get("flightNo");
			String flightNoRequest = "<flightNo>"+StringEscapeUtils.escapeXml(flightNo)+"</flightNo>\n";
			sb.append(flightNoRequest);
			
			
			// The key is cabin[] but the element written is cabinInfo; the value must be a
			// String[], and a missing key makes the loop throw NullPointerException.
			String[] cabinInfo = (String[]) params.get("cabin[]");
			// The arrayType is written as string[] with no length, and each item is itself a
			// cabinInfo element nested inside the outer one. For {"a","b"} the output is an outer
			// cabinInfo holding two indented cabinInfo children with text a and b.
			String cabinInfoHead = "<cabinInfo  soapenc:arrayType=\"soapenc:string[]\" xsi:type=\"soapenc:Array\" "+encoding+">\n";
			sb.append(cabinInfoHead);
			for (int i = 0; i < cabinInfo.length; i++) {
				String jsonArray = cabinInfo[i];
				String cabin="<cabinInfo>"+StringEscapeUtils.escapeXml(jsonArray)+"</"+"cabinInfo>\n";
				sb.append("    ");
				sb.append(cabin);
			}
			sb.append("</cabinInfo>\n");
			
			
			String planeType = (String) params.get("planeType");
			String planeTypeRequest = "<planeType>"+StringEscapeUtils.escapeXml(planeType)+"</planeType>\n";
			sb.append(planeTypeRequest);
		}
		sb.append("</ns1:"+method+">\n");
		return TEMPLETEMAKERESERVATION.replace(REPACE_CONTENT, sb.toString());
	}
	
	//修改订单
	public String getRequestContentUpdateOrder() {
		// Builds the order-update request: userID, orderID, getItinerary, the three-slot mailInfo
		// array, then name, postCode, postalAddress, contactorName, mobile, telephone and isBuy as
		// plain elements.
		final String encoding = "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		final String encodingns1 ="soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("<ns1:").append(method).append(" xmlns:ns1='")
				.append(nameSpace).append("' ")
				.append(encodingns1)
				.append(">\n");
		
		if (params != null) {
			String userID = (String) params.get("userID");
			String userIDRequest = "<userID>"+StringEscapeUtils.escapeXml(userID)+"</userID>\n";
			sb.append(userIDRequest);
			
			
			String orderID = (String) params.get("orderID");
			String orderIDRequest = "<orderID>"+StringEscapeUtils.escapeXml(orderID)+"</orderID>\n";
			sb.append(orderIDRequest);
			
			String getItinerary = (String) params.get("getItinerary");
			String getItineraryRequest = "<getItinerary>"+StringEscapeUtils.escapeXml(getItinerary)+"</getItinerary>\n";
			sb.append(getItineraryRequest);
			
			// Uses the same mailInfo layout as the itinerary request: at most three items, tagged
			// by position through Str.
			String[] mailInfo = (String[]) params.get("mailInfo[]");
			String mailInfoHead = "<mailInfo soapenc:arrayType=\"soapenc:string[3]\" xsi:type=\"soapenc:Array\" "+encoding+">\n";
			sb.append(mailInfoHead);
			String[] Str = { "mailName", "postalAddress", "postCode" };
			for (int i = 0; i < mailInfo.length; i++) {
				String jsonArray = mailInfo[i];
				String mail="<"+Str[i]+">"+StringEscapeUtils.escapeXml(jsonArray)+"</"+Str[i]+">\n";
				sb.append("    ");
				sb.append(mail);
			}
			sb.append("</mailInfo>\n");
			
			// The top-level postCode and postalAddress written after this come from their own
			// params keys, separate from the positional entries inside mailInfo.
			String name = (String) params.get("name");
			String nameRequest = "<name>"+StringEscapeUtils.escapeXml(name)+"</name>\n";
			sb.append(nameRequest);

			String postCode = (String) params.get("postCode");
			String postCodeRequest = "<postCode>"+StringEscapeUtils.escapeXml(postCode)+"</postCode>\n";
			sb.append(postCodeRequest);

			String postalAddress = (String) params.get("postalAddress");
			String postalAddressRequest = "<postalAddress>"+StringEscapeUtils.escapeXml(postalAddress)+"</postalAddress>\n";
			sb.append(postalAddressRequest);
			
			String contactorName = (String) params.get("contactorName");
			String contactorNameRequest = "<contactorName>"+StringEscapeUtils.escapeXml(contactorName)+"</contactorName>\n";
			sb.append(contactorNameRequest);
			
			String mobile = (String) params.get("mobile");
			String mobileRequest = "<mobile>"+StringEscapeUtils.escapeXml(mobile)+"</mobile>\n";
			sb.append(mobileRequest);
			
			String telephone = (String) params.get("telephone");
			String telephoneRequest = "<telephone>"+StringEscapeUtils.escapeXml(telephone)+"</telephone>\n";
			sb.append(telephoneRequest);
			
			String isBuy = (String) params.get("isBuy");
			String isBuyRequest = "<isBuy>"+StringEscapeUtils.escapeXml(isBuy)+"</isBuy>\n";
			sb.append(isBuyRequest);
		}
		sb.append("</ns1:"+method+">\n");
		return TEMPLETEMAKERESERVATION.replace(REPACE_CONTENT, sb.toString());
	}
	
	//票务退款
	public String getRequestContentRefundOrder() {
		// Builds the refund request: userID, a ticketNoList array sized from the list, then
		// refundType. No soapenc declaration is written here; the array items resolve soapenc
		// through TEMPLETEMAKERESERVATION.
		final String encodingns1 ="soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("<ns1:").append(method).append(" xmlns:ns1='")
				.append(nameSpace).append("' ")
				.append(encodingns1)
				.append(">\n");
		
		if (params != null) {
			String userID = (String) params.get("userID");
			String userIDRequest = "<userID>" + StringEscapeUtils.escapeXml(userID) + "</userID>\n";
			sb.append(userIDRequest);
			
			// ticketNoList must be an ArrayList of strings. The cast is unchecked, so a list
			// holding other element types fails only when an item is read in the loop.
			ArrayList<String> jsonarray_ticketNo = (ArrayList<String>) params.get("ticketNoList");
			// The declared length equals the list size; for example, three ticket numbers give
			// soapenc:string[3] followed by three ticketNoList items.
			String psgListHead = "<ticketNoList soapenc:arrayType=\"soapenc:string["
					+ jsonarray_ticketNo.size()
					+ "]\" xsi:type=\"soapenc:Array\">\n";
			sb.append(psgListHead);
			for (int i = 0; i < jsonarray_ticketNo.size(); i++) {
				String jsonArray = jsonarray_ticketNo.get(i);
				String ticket0="<ticketNoList xsi:type=\"soapenc:string\">"+ StringEscapeUtils.escapeXml(jsonArray) +"</ticketNoList>\n";
				sb.append(ticket0);
			}
			sb.append("</ticketNoList>\n");
			
			String refundType = (String) params.get("refundType");
			String refundTypeRequest = "<refundType>" + StringEscapeUtils.escapeXml(refundType) + "</refundType>\n";
			sb.append(refundTypeRequest);

			sb.append("</ns1:").append(method).append(">\n");
		}
		return TEMPLETEMAKERESERVATION.replace(REPACE_CONTENT, sb.toString());
	}
	
	//支付预定
	public String getRequestContentMakeReservation() {
		// Builds the reservation request: a two-level psgList, a two-level SegsInfos, several
		// soapenc-typed scalars, the saleTypeInfo, mailInfo and contactorInfo arrays, and userID,
		// appended in that order.
		final String encoding = "xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		final String encodingns1 ="soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"";
		StringBuilder sb = new StringBuilder();
		
		
		sb.append("<ns1:").append(method).append(" xmlns:ns1='")
				.append(nameSpace).append("' ")
				.append(encodingns1)
				.append(">\n");
		
		if (params != null) {
			// psgList is a list of passenger rows, and each row is a list of strings.
			ArrayList<ArrayList<String>> jsonarray_passengers = (ArrayList<ArrayList<String>>) params.get("psgList");
			// The outer arrayType puts the row count in the second bracket; for example, two
			// passengers give soapenc:string[][2].
			String psgListHead = "<psgList soapenc:arrayType=\"soapenc:string["
					+ "][" + jsonarray_passengers.size()
					+ "]\" xsi:type=\"soapenc:Array\" " + encoding + ">\n";
			sb.append(psgListHead);
			for (int i = 0; i < jsonarray_passengers.size(); i++) {
				
				ArrayList<String> jsonArray = jsonarray_passengers.get(i);
				// Each row is written as a nested psgList declared with exactly 16 items.
				String psgStart="<psgList soapenc:arrayType=\"soapenc:string[16]\" xsi:type=\"soapenc:Array\">\n";
				// Indexes 0 through 15 are read in turn, so every row needs at least 16 entries. A
				// shorter row throws IndexOutOfBoundsException, and entries past index 15 are not
				// written.
				String passenger0="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(0)) + "</psgList>\n";
				String passenger1="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(1)) + "</psgList>\n";
				String passenger2="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(2)) + "</psgList>\n";
				String passenger3="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(3)) + "</psgList>\n";
				String passenger4="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(4)) + "</psgList>\n";
				String passenger5="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(5)) + "</psgList>\n";
				String passenger6="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(6)) + "</psgList>\n";
				String passenger7="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(7)) + "</psgList>\n";
				String passenger8="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(8)) + "</psgList>\n";
				String passenger9="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(9)) + "</psgList>\n";
				String passenger10="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(10)) + "</psgList>\n";
				String passenger11="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(11)) + "</psgList>\n";
				String passenger12="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(12)) + "</psgList>\n";
				String passenger13="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(13)) + "</psgList>\n";
				String passenger14="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(14)) + "</psgList>\n";
				String passenger15="<psgList xsi:type=\"soapenc:string\">"
						+ StringEscapeUtils.escapeXml(jsonArray.get(15)) + "</psgList>\n";
				String psgEnd = "</psgList>\n";
				// Appends the row's items in index order between the row's own opening and closing
				// psgList tags.
				sb.append(psgStart)
				  .append(passenger0)
				  .append(passenger1)
				  .append(passenger2)
				  .append(passenger3)
				  .append(passenger4)
				  .append(passenger5)
				  .append(passenger6)
				  .append(passenger7)
				  .append(passenger8)
				  .append(passenger9)
				  .append(passenger10)
				  .append(passenger11)
				  .append(passenger12)
				  .append(passenger13)
				  .append(passenger14)
				  .append(passenger15)
				  .append(psgEnd);
			}
			sb.append("</psgList>\n");

			// flightInfo follows the same two-level layout as psgList, one row per segment,
			// written as SegsInfos.
			ArrayList<ArrayList<String>> jsonarray_infos = (ArrayList<ArrayList<String>>) params.get("flightInfo");
			String SegsInfosHead = "<SegsInfos soapenc:arrayType=\"soapenc:string["+"]["+jsonarray_infos.size()+"]\" xsi:type=\"soapenc:Array\" "+encoding+">\n";
			sb.append(SegsInfosHead);
			for (int i = 0; i < jsonarray_infos.size(); i++) {
				ArrayList<String> jsonarray_info = jsonarray_infos.get(i);
				
				// Each segment row is declared with 11 items. Indexes 0 through 10 must exist, and
				// any extra entries are not written.
				String infoStart="<SegsInfos soapenc:arrayType=\"soapenc:string[11]\" xsi:type=\"soapenc:Array\">\n";
				String info0 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(0)) + "</SegsInfos>\n";
				String info1 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(1)) + "</SegsInfos>\n";
				String info2 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(2)) + "</SegsInfos>\n";
				String info3 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(3)) + "</SegsInfos>\n";
				String info4 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(4)) + "</SegsInfos>\n";
				String info5 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(5)) + "</SegsInfos>\n";
				String info6 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(6)) + "</SegsInfos>\n";
				String info7 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(7)) + "</SegsInfos>\n";
				String info8 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(8)) + "</SegsInfos>\n";
				String info9 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(9)) + "</SegsInfos>\n";
				String info10 = "<SegsInfos xsi:type=\"soapenc:string\">" + StringEscapeUtils.escapeXml(jsonarray_info.get(10)) + "</SegsInfos>\n";
				String infoEnd = "</SegsInfos>\n";
				sb.append(infoStart)
				  .append(info0)
				  .append(info1)
				  .append(info2)
				  .append(info3)
				  .append(info4)
				  .append(info5)
				  .append(info6)
				  .append(info7)
				  .append(info8)
				  .append(info9)
				  .append(info10)
				  .append(infoEnd);
			}
			sb.append("</SegsInfos>\n");

			// From here on, each scalar element carries xsi:type soapenc:string and repeats the
			// soapenc declaration on itself.
			String terminalId = (String) params.get("terminalId");
			String terminalIdStart = "<terminalId xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String terminalIdEnd = "</terminalId>\n";
			sb.append(terminalIdStart).append(StringEscapeUtils.escapeXml(terminalId)).append(terminalIdEnd);
			

			String outTimeLimit = (String) params.get("outTimeLimit");
			String outTimeLimitStart = "<outTimeLimit xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String  outTimeLimitEnd = "</outTimeLimit>\n";
			sb.append(outTimeLimitStart).append(StringEscapeUtils.escapeXml(outTimeLimit)).append(outTimeLimitEnd);
			

			// The value is read from key flightType but written as a FlightType element with a
			// capital F; XML element names are case-sensitive.
			String FlightType = (String) params.get("flightType");
			String FlightTypeStart = "<FlightType xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String FlightTypeEnd = "</FlightType>\n";
			sb.append(FlightTypeStart).append(StringEscapeUtils.escapeXml(FlightType)).append(FlightTypeEnd);
			

			String isSpecialFlight = (String) params.get("isSpecialFlight");
			String isSpecialFlightStart = "<isSpecialFlight xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String FisSpecialFlightEnd = "</isSpecialFlight>\n";
			sb.append(isSpecialFlightStart).append(StringEscapeUtils.escapeXml(isSpecialFlight)).append(FisSpecialFlightEnd);
			

			String getItinerary = (String) params.get("getItinerary");
			String getItineraryStart = "<getItinerary xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String getItineraryEnd = "</getItinerary>\n";
			sb.append(getItineraryStart).append(StringEscapeUtils.escapeXml(getItinerary)).append(getItineraryEnd);
			

			// saleTypeInfo is a flat list whose declared length matches its size, and each item
			// repeats the saleTypeInfo element name.
			ArrayList<String> saleTypeInfo = (ArrayList<String>) params.get("saleTypeInfo");
			String saleTypeInfoStart = "<saleTypeInfo soapenc:arrayType=\"soapenc:string["+saleTypeInfo.size()+"]\" xsi:type=\"soapenc:Array\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n";
			sb.append(saleTypeInfoStart);
			for (int i = 0; i < saleTypeInfo.size(); i++) {
				String saleTypeInfoSt = "<saleTypeInfo xsi:type=\"soapenc:string\">";
				sb.append(saleTypeInfoSt).append(StringEscapeUtils.escapeXml(saleTypeInfo.get(i)));
				String saleTypeInfoEn = "</saleTypeInfo>\n";
				sb.append(saleTypeInfoEn);
			}
			sb.append("</saleTypeInfo>\n");
			
			
			// This builder reads mailInfo from key mailInfo as an ArrayList, not from mailInfo[]
			// as a String[] like the other builders. Its items are all named mailInfo rather than
			// named by position, and the declared length stays at three whatever the list size.
			ArrayList<String> mailInfo = (ArrayList<String>) params.get("mailInfo");
			String mailInfoStart = "<mailInfo soapenc:arrayType=\"soapenc:string[3]\" xsi:type=\"soapenc:Array\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n";
			sb.append(mailInfoStart);
			for (int i = 0; i < mailInfo.size(); i++) {
				String mailInfoSt = "<mailInfo xsi:type=\"soapenc:string\">";
				sb.append(mailInfoSt).append(StringEscapeUtils.escapeXml(mailInfo.get(i)));
				String mailInfoEn = "</mailInfo>\n";
				sb.append(mailInfoEn);
			}
			sb.append("</mailInfo>\n");
			
			
			// contactorInfo uses the same fixed string[3] declaration, with every item named after
			// the array.
			ArrayList<String> contactorInfo = (ArrayList<String>) params.get("contactorInfo");
			String contactorInfoStart = "<contactorInfo soapenc:arrayType=\"soapenc:string[3]\" xsi:type=\"soapenc:Array\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">\n";
			sb.append(contactorInfoStart);
			for (int i = 0; i < contactorInfo.size(); i++) {
				String contactorInfoSt = "<contactorInfo xsi:type=\"soapenc:string\">";
				sb.append(contactorInfoSt).append(StringEscapeUtils.escapeXml(contactorInfo.get(i)));
				String contactorInfoEn = "</contactorInfo>\n";
				sb.append(contactorInfoEn);
			}
			sb.append("</contactorInfo>\n");
			
			
			// The params key and the element name are the same string, isAcceptSevice, so the
			// caller's key must match it character for character.
			String isAcceptSevice = (String) params.get("isAcceptSevice");
			String isAcceptSeviceStart = "<isAcceptSevice xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String isAcceptSeviceEnd = "</isAcceptSevice>\n";
			sb.append(isAcceptSeviceStart).append(StringEscapeUtils.escapeXml(isAcceptSevice)).append(isAcceptSeviceEnd);
			
			
			String userID = (String) params.get("userID");
			String userIDStart = "<userID xsi:type=\"soapenc:string\" xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\">";
			String userIDEnd = "</userID>\n";
			sb.append(userIDStart).append(StringEscapeUtils.escapeXml(userID)).append(userIDEnd);
			
			String end = "</ns1:"+method+">\n";
			sb.append(end);
			
		}
		return TEMPLETEMAKERESERVATION.replace(REPACE_CONTENT, sb.toString());
	}

	/**
	 * get request Content
	 */
	public String getRequestContent() {
		// Builds a flat request in the sky namespace for TEMPLETE: one tab-indented child per args
		// entry, named by the key, with the escaped value as text. Keys become tag names without
		// escaping, so each must be a valid XML name. Entries appear in the supplied Map's
		// iteration order, which for a HashMap is not defined.
		StringBuilder sb = new StringBuilder();
		sb.append("<sky:").append(method).append(" xmlns:sky='")
				.append(nameSpace).append("'>\n");
		// Null args yields an empty operation element; for example, method Foo gives an opening
		// and a closing sky:Foo with nothing between them.
		if (args != null) {
			for (Entry<String, String> entry : args.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append("\t<").append(key).append(">");
				sb.append(StringEscapeUtils.escapeXml(value));
				sb.append("</").append(key).append(">\n");
			}
		}
		sb.append("</sky:").append(method).append(">\n");
		return TEMPLETE.replace(REPACE_CONTENT, sb.toString());
	}
	
	/**
	 * for refund get request Content
	 */
	public String getRequestContentForRefund() {
		// Works like getRequestContent, but wraps the args entries in a ticketNos array and types
		// each child as soapenc:string.
		StringBuilder sb = new StringBuilder();
		sb.append("<sky:").append(method).append(" xmlns:sky='")
				.append(nameSpace).append("'>\n");
		// soapenc is declared on this element because TEMPLETE does not declare it. The arrayType
		// is fixed at string[1] whatever the number of args entries.
		sb.append("<ticketNos soapenc:arrayType='")
				.append("soapenc:string[1]'").append(" xsi:type='")
				.append("soapenc:Array'").append(" xmlns:soapenc='")
				.append("http://schemas.xmlsoap.org/soap/encoding/").append("'>\n");
		if (args != null) {
			for (Entry<String, String> entry : args.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				sb.append("\t<").append(key).append(" xsi:type='").append("soapenc:string'").append(">");
				sb.append(StringEscapeUtils.escapeXml(value));
				sb.append("</").append(key).append(">\n");
			}
		}
		sb.append("</ticketNos>\n");
		sb.append("</sky:").append(method).append(">\n");
		return TEMPLETE.replace(REPACE_CONTENT, sb.toString());
	}
	
	/**
	 * get Request Headers
	 */
	public Map<String, String> getRequestHeaders() {
		// Returns a new map on every call, so callers may add to it without affecting later
		// requests.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "text/xml; charset=utf-8");
		// TextUtils.isEmpty is true for both null and the empty string, so either one leaves
		// SOAPAction out and only Content-Type is sent.
		if (!TextUtils.isEmpty(soapAction))
			headers.put("SOAPAction", soapAction);
		return headers;
	}
	



	// //////////////////////////////////////////
	// ////////// SETTER & GETTER /////////////
	// //////////////////////////////////////////

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMethod() {
		return method;
	}

	/**
	 * Changes the operation element name that every builder uses on its next call.
	 */
	public void setMethod(String method) {
		this.method = method;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setSoapAction(String soapAction) {
		this.soapAction = soapAction;
	}

	public Map<String, String> getArgs() {
		return args;
	}

	/**
	 * Replaces the map that the sky builders read on their next call; the ns1 builders ignore it.
	 */
	public void setArgs(Map<String, String> args) {
		this.args = args;
	}
}
