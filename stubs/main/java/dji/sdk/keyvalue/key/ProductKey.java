// Stand-in: DJI Mobile SDK v5 (not served; it drives a device), only the members this app calls.
package dji.sdk.keyvalue.key;

import dji.sdk.keyvalue.value.product.ProductType;

public final class ProductKey {
    public static final DJIKeyInfo<ProductType> KeyProductType = new DJIKeyInfo<>("ProductType");
    public static final DJIKeyInfo<String> KeyFirmwareVersion = new DJIKeyInfo<>("FirmwareVersion");

    private ProductKey() {
    }
}
