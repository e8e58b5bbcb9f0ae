/*
 * Opens the photo selector screen from an Activity or a Fragment, passing a cap on how many photos
 * can be picked and the paths already chosen, and turns the selector's result Intent back into a
 * list of original file paths. A caller starts the pick with either jumpToPickImagesPage overload,
 * then hands its own onActivityResult arguments to onActivityResult here. That method matches
 * PICK_IMAGE_REQ_CODE and reads the returned photo models.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.ArrayList;
import java.util.List;

public class PickImageControl {
	public static final int PICK_IMAGE_REQ_CODE = 10001;
	/**
	 * Creates the shared instance lazily on first call; later calls return that same object.
	 */
	public static PickImageControl getInstance() {
		if ( instance == null )
			instance = new  PickImageControl();	
		return instance;
	}
	private static PickImageControl instance = null;
	public PickImageControl()
	{
	}	

	/**
	 * The cap goes in as key_max and the current selection as select_pic, and the request code is
	 * what onActivityResult later checks for.
	 */
	public void jumpToPickImagesPage(Activity activity, ArrayList<String> selectPath,int max) {
        Intent intent = new Intent(activity, PhotoSelectorActivity.class);
        intent.putExtra("key_max", max);
        intent.putStringArrayListExtra("select_pic", selectPath);

         intent.addFlags(0x10000);
        activity.startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }

    /**
     * The result of this overload arrives in the Fragment's own onActivityResult, not the host
     * Activity's.
     */
    public void jumpToPickImagesPage(Fragment activity, ArrayList<String> selectPath,int max) {
        Intent intent = new Intent(activity.getContext(), PhotoSelectorActivity.class);
        intent.putExtra("key_max", max);
        intent.putStringArrayListExtra("select_pic", selectPath);
        intent.addFlags(0x10000);
        activity.startActivityForResult(intent, PICK_IMAGE_REQ_CODE);
    }
	/**
	 * Returns null when the request code is not PICK_IMAGE_REQ_CODE or the Intent carries no
	 * extras, so callers can tell "not our result" apart from an empty pick.
	 */
	private List<String> onPickedImages(int requestCode, Intent data) {
		if (requestCode == PICK_IMAGE_REQ_CODE && data != null && data.getExtras() != null) {
			return parsePickedImageList(data);
		}
		return null;
	}

	/**
	 * Expects an Intent that has extras. A missing or empty photos list yields an empty list, not
	 * null.
	 */
	public List<String> parsePickedImageList(Intent data) {
		List<String> images = new ArrayList<String>();
		Bundle extras = data.getExtras();
		List<PhotoModel> imageObjects = (List<PhotoModel>)extras.getSerializable("photos");
		if (imageObjects != null && !imageObjects.isEmpty()) {
			for (PhotoModel obj : imageObjects) {
				images.add(obj.getOriginalPath());
			}
		}
		return images;
	}


	/**
	 * Only the request code and the extras decide the answer; resultCode is not consulted.
	 */
	public List<String> onActivityResult(int requestCode, int resultCode, Intent data) {
		return this.onPickedImages(requestCode, data);
	}
}
