/*
 * Prints a fixed version string to standard output when run directly.
 */
package air.com.telvator.fairwaysolitaire2.google;

public class GetVersionCode {

    public static void main(String[] args) {
        String appVersionCode = "2.28.0";
    	
        System.out.println(appVersionCode);
    }

}
