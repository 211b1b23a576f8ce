/*
 * Shows one Media, taken from the fragment arguments, in a zoomable image view loaded through
 * GlideUtils. When MediaLoader reports a video path, a play button opens an external viewer on a
 * FileProvider content Uri with read permission granted. The host activity must implement
 * OnFragmentInteractionListener; single taps are passed to it, and the reference is dropped on
 * detach.
 */
package com.cylerix.android.safebox.ui.savebox;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.skyunion.baseui.BaseFragment;
import com.cylerix.android.safebox.R;
import com.cylerix.android.safebox.data.model.Media;
import com.cylerix.android.safebox.utils.MediaLoader;
import com.skyunion.android.base.utils.FileProvider7;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.L;
import com.zhihu.matisse.listener.OnFragmentInteractionListener;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;

public class PreviewFragment extends BaseFragment {
    @BindView(R.id.preview_image)
    ImageViewTouch image;
    @BindView(R.id.button_video)
    ImageView btnVideo;
    Media media;
    Uri uri;
    private OnFragmentInteractionListener listener;

    /**
     * The Media goes in under "args_item", which initView reads back.
     */
    public static PreviewFragment newInstance(Media media) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable("args_item", media);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideLoading();
        media = getArguments().getParcelable("args_item");
        // The content Uri is built once here and reused by the video button's intent.
        uri = FileProvider7.getUriForFile(getContext(), new File(media.getPath()));
        L.log("uri: " + uri);
        if (media == null) {
            return;
        }
        // The play button appears only for paths that MediaLoader classifies as video.
        if (MediaLoader.isVideoFile(media.getPath())) {
            btnVideo.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // FIT_TO_SCREEN scales the whole image to fit the view at the start.
        image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        String imgPath = media.getPath();
        GlideUtils.loadImage(imgPath, image);
    }

    @OnClick
    public void onClick(View v) {
        if (v.getId() == R.id.button_video) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read-permission flag lets the receiving app open the content Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "video/*");
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getContext(), R.string.error_no_video_activity, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when the fragment has no view, meaning before it is created or after it is
     * destroyed.
     */
    public void resetZoom() {
        if (getView() != null) {
            ImageViewTouch imageViewTouch = (ImageViewTouch) getView().findViewById(R.id.preview_image);
            imageViewTouch.resetDisplay();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            // A host that does not implement the listener fails at attach time, so single taps
            // always have somewhere to go.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host reference and the loaded media are released when the fragment detaches.
        listener = null;
        media = null;
        uri = null;
    }
}
