/*
 * One static instance carries a single PickerManager across the activity start. Each call to
 * setPickerManager replaces the previous manager.
 */
package com.valretia.chatjim.CropImage;

/**
 * Keeps the PickerManager that PickerBuilder.start() hands over to TempActivity.
 */
public class GlobalHolder {

    private static final GlobalHolder instance = new GlobalHolder();

    private PickerManager pickerManager;

    public static GlobalHolder getInstance() {
        return instance;
    }

    public PickerManager getPickerManager() {
        return pickerManager;
    }

    public void setPickerManager(PickerManager pickerManager) {
        this.pickerManager = pickerManager;
    }
}
