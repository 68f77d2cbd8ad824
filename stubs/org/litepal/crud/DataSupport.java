// Replacement for the LitePal model base: an empty base class; nothing here saves or loads rows.
package org.litepal.crud;

public class DataSupport {
}
