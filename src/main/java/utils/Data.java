/*
 * Holds shared string constants: a server base address with relative query paths for symbol
 * categories, symbols in one category and fonts, plus setting keys for the logo, name and slogan
 * position and the company and slogan text, size and color.
 */
package utils;

public class Data {
    public static String host = "http://logos.example/onlinelogomaker/";
    public static String fetchCategories = "fetch.php?type=symbols";
    /**
     * Ends with an open category parameter, so the category must be appended, and the base address
     * prefixed.
     */
    public static String fetchImagebyCategory = "fetch.php?type=symbols&category=";
    public static String fetchFonts = "fetch.php?type=fonts";
    public static String prefsName="prefsName";
    public static String prefsLogo_X="prefsLogo_X";
    public static String prefsLogo_Y="prefsLogo_Y";
    public static String prefsName_X = "prefsName_X";
    public static String prefsName_Y = "prefsName_Y";
    public static String prefsSlogn_X = "prefsSlogn_X";
    public static String prefsSlogn_Y = "prefsSlogn_Y";

    public static String prefsLogo_img = "prefsLogo_img";
    public static String prefsLogo_scaleFactor = "prefsLogo_scaleFactor";
    public static String prefsLogo_flip = "prefsLogo_flip";
    public static String prefsCompany_text = "prefsCompany_text";
    public static String prefsCompany_textSize = "prefsCompany_textSize";
    public static String prefsCompany_textColor = "prefsCompany_textColor";
    public static String prefsSlogan_text = "prefsSlogan_text";
    public static String prefsSlogan_textSize = "prefsSlogan_textSize";
    public static String prefsSlogan_textColor = "prefsSlogan_textColor";


}
