/*
 * Receives activity results that MainActivity forwards to every attached fragment implementing it.
 */
package com.zenbenia.listentube.base;

import android.content.Intent;

public interface IActivityResult {
    void onResult(int requestCode, int resultCode, Intent data);
}
