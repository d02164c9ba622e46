// Stand-in for the app's obfuscated Universal Image Loader FailReason (com.a.a.b.a.b): the served
// com.nostra13.universalimageloader.core.assist.FailReason under the name the code uses.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Why an image failed to load.
 */
public class b extends FailReason {

    public b(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
