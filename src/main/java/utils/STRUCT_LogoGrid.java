/*
 * One grid item: the path its logo is downloaded from, plus a resource id.
 */
package utils;

public class STRUCT_LogoGrid {
    public String path;
    public int resourceID;
}
