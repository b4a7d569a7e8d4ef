/*
 * Finds each of the seven child views of a download row by its resource id and stores it in the
 * matching field of a DownloadAdapter.DownloadItemViewHolder. ButterKnife.bind runs this binding
 * for that holder. findRequiredView fails, naming the quoted field, when an id is missing from the
 * layout. castView then converts the view to the field's declared type.
 */
package com.garnevan.azbrowser.download;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;

public class DownloadAdapter$DownloadItemViewHolder$$ViewBinder<T extends DownloadAdapter.DownloadItemViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.download_name_tv, "field 'mDownloadNameTv'");
    target.mDownloadNameTv = finder.castView(view, R.id.download_name_tv, "field 'mDownloadNameTv'");
    view = finder.findRequiredView(source, R.id.speed_size_tv, "field 'mSpeedSizeTv'");
    target.mSpeedSizeTv = finder.castView(view, R.id.speed_size_tv, "field 'mSpeedSizeTv'");
    view = finder.findRequiredView(source, R.id.determinate_progress_bar, "field 'mDownloadProgress'");
    target.mDownloadProgress = finder.castView(view, R.id.determinate_progress_bar, "field 'mDownloadProgress'");
    view = finder.findRequiredView(source, R.id.load_thumbnail_progress, "field 'mLoadThumbProgress'");
    target.mLoadThumbProgress = finder.castView(view, R.id.load_thumbnail_progress, "field 'mLoadThumbProgress'");
    view = finder.findRequiredView(source, R.id.iv_download_control, "field 'mThumbnail'");
    target.mThumbnail = finder.castView(view, R.id.iv_download_control, "field 'mThumbnail'");
    view = finder.findRequiredView(source, R.id.img_play_fake, "field 'mImgPlayFake'");
    target.mImgPlayFake = finder.castView(view, R.id.img_play_fake, "field 'mImgPlayFake'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'mCheckbox'");
    target.mCheckbox = finder.castView(view, R.id.checkbox, "field 'mCheckbox'");
  }

  /**
   * Must clear every field that bind sets; a field bound above but left out here keeps its view
   * after unbinding.
   */
  @Override public void unbind(T target) {
    target.mDownloadNameTv = null;
    target.mSpeedSizeTv = null;
    target.mDownloadProgress = null;
    target.mLoadThumbProgress = null;
    target.mThumbnail = null;
    target.mImgPlayFake = null;
    target.mCheckbox = null;
  }
}
