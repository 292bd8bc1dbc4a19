// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.v5.common.error;

public interface IDJIError {
    String errorCode();

    String description();

    String hint();

    /** A plain error of this stand-in. */
    static IDJIError of(String code, String description) {
        return new IDJIError() {
            @Override public String errorCode() { return code; }
            @Override public String description() { return description; }
            @Override public String hint() { return null; }
        };
    }
}
