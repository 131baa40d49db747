/*
 * Binder interface with one callback that receives a metadata name and its value.
 */
package app.ads;

import android.os.IInterface;

public interface AdMetadataListener extends IInterface {
    void onAdMetadataChanged(String name, String value);
}
