/*
 * Lists channel ids per product, split into primary and secondary groups where a product has two.
 * MyBackService checks the current channel against these lists to pick the credentials used for
 * conversion reports.
 */
package frame.analytics.config;

public class ConversionIds {
    public static final String[] companySecondaryIds = {"13010","30050","30051","30052","1010301"};
    /**
     * Empty, so no channel ever matches the primary company group.
     */
    public static final String[] companyPrimaryIds = {};
    public static final String[] skinPeelerSecondaryIds = {"12017","30007","1020300","1020302"};
    public static final String[] skinPeelerPrimaryIds = {"30028","30029","30030","30031","30032","30033","30034","30035","30036","30037","30038","30039"};
    public static final String[] bjmeetPrettySecondaryIds = {"12022","30003","30005","1030301"};
    public static final String[] bjmeetPrettyPrimaryIds = {"30006","30010","30011","30012","30013","30014","30015","30016","30017","30018","30019"};
    public static final String[] yuanjuNightIds = {"1040301","1040302"};
    public static final String[] meimeiYuloveIds = {"1050300","1050301"};
    public static final String[] lingaiGaybarIds = {"1060301","1060302"};
}
