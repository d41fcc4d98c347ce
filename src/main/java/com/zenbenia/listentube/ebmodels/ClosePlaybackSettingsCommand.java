/*
 * Fieldless class; an instance carries meaning only through its type.
 */
package com.zenbenia.listentube.ebmodels;

public class ClosePlaybackSettingsCommand {
}
