// Stand-in for ImagePicker's builder: start() opens ImagePickerActivity for the fragment's result.
// Folder mode and the camera tile have no counterpart in the system picker it uses and are ignored.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    private final Fragment fragment;
    private int requestCode;
    private boolean multipleMode;
    private int maxSize = 1;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker with(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        this.multipleMode = multipleMode;
        return this;
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        return this;
    }

    public ImagePicker setShowCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public void start() {
        Intent intent = new Intent(fragment.requireContext(), ImagePickerActivity.class);
        intent.putExtra(ImagePickerActivity.EXTRA_MAX, multipleMode ? maxSize : 1);
        fragment.startActivityForResult(intent, requestCode);
    }
}
