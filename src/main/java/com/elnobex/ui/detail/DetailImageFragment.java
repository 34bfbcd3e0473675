/*
 * Shows one image at full size in a fragment. The factory packs a page number and an image address
 * into the arguments bundle, and onCreate reads them back into fields. onCreateView inflates the
 * gallery layout and hands the address and its image view to the file manager service to draw.
 * onDestroy clears the drawable.
 */
package com.elnobex.ui.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnobex.core.FileManagerService;
import com.mobilesrepublic.qnet.R;

public final class DetailImageFragment extends Fragment {

    private int pageToShow;
    private String imageUrl;
    private ImageView imageView;

	/* ************************************************************	*/
	/* ********* BUILDER */
	/* ************************************************************	*/
    public static DetailImageFragment newInstance(int pageToShow, String imageUrl) {
        // Values travel in the arguments bundle, not a constructor, so the framework can rebuild
        // the fragment with the same page and address after recreating it.
        DetailImageFragment myFragment = new DetailImageFragment();

        Bundle args = new Bundle();
        args.putInt("pageToShow", pageToShow);
        args.putString("imageUrl", imageUrl);
        myFragment.setArguments(args);

        return myFragment;
    }

	/* ************************************************************	*/
	/* ********* LIFECYCLE */
	/* ************************************************************	*/
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = getArguments();

        // Bundle.getInt yields 0 and getString yields null when a key is absent.
        pageToShow = args.getInt("pageToShow");
        imageUrl = args.getString("imageUrl");
    }

    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments();
        RelativeLayout mainItemView = (RelativeLayout) inflater.inflate(R.layout.detail_gallery, container, false);
        imageView = (ImageView) mainItemView.findViewById(R.id.content);

		FileManagerService.get().displayFull(mainItemView.getContext(), imageUrl, imageView);

        return mainItemView;
    }

	@Override
	public final void onDestroy() {
		super.onDestroy();
		
		// Dropping the drawable releases the view's hold on the loaded image once the fragment is
		// destroyed.
		imageView.setImageDrawable(null);
	}
}
