/*
 * Shows a RecyclerView list of search engines with logo, name and a check mark on the one
 * currently chosen in preferences, and passes taps on a logo to the Activity through Callbacks.
 * The list has eight engines, plus a ninth gift entry once notifyLoadedAds has been called. The
 * logo, background and name arrays are all indexed by adapter position, so their order must match
 * the string array pref_search_engine_options. The Activity passed in must implement Callbacks.
 */
package com.garnevan.azbrowser.browser;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.garnevan.azbrowser.R;
import com.garnevan.azbrowser.app.AzBrowserApp;
import com.garnevan.azbrowser.setting.AppPreferenceManager;

import javax.inject.Inject;

public class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.ViewHolder> {
    /**
     * Nine entries: indexes 0 to 7 follow the engine order of the names array, and index 8 is the
     * gift icon.
     */
    private static final int[] engineLogos = new int[]{
            R.drawable.ic_search_logo_google,
            R.drawable.ic_search_logo_yahoo,
            R.drawable.ic_search_logo_bing,
            R.drawable.ic_search_logo_yandex,
            R.drawable.ic_search_logo_baidu,
            R.drawable.ic_search_logo_duckduckgo,
            R.drawable.ic_search_logo_ask,
            R.drawable.ic_search_logo_start_page,
            R.drawable.ic_gift
    };

    /**
     * Index 8 is a grey background, used for every engine when the theme setting is 0; the gift
     * entry gets no background at all.
     */
    private static final int[] engineBackgrounds = new int[]{
            R.color.search_engine_logo_bg_google,
            R.color.search_engine_logo_bg_yahoo,
            R.color.search_engine_logo_bg_bing,
            R.color.search_engine_logo_bg_yandex,
            R.color.search_engine_logo_bg_baidu,
            R.color.search_engine_logo_bg_duckduckgo,
            R.color.search_engine_logo_bg_ask,
            R.color.search_engine_logo_bg_startpage,
            R.color.search_engine_logo_bg_grey
    };

    @Inject AppPreferenceManager appPreferenceManager;

    private Callbacks callbacks;
    public interface Callbacks{
        void onRecyclerItemClicked(int index);
    }

    private Activity activity;
    /**
     * Starts false, so getItemCount hides the gift entry until notifyLoadedAds is called.
     */
    private boolean adsLoaded = false;
    /**
     * Static, so each new adapter overwrites it for all instances with names from its own
     * Activity's resources.
     */
    private static String[] engineNames;

    public SearchEngineAdapter(Activity activity){
        this.activity = activity;
        // Throws ClassCastException when the Activity does not implement Callbacks.
        callbacks = (Callbacks) activity;
        engineNames = activity.getResources().getStringArray(R.array.pref_search_engine_options);
        AzBrowserApp.getAppComponent().inject(this);
    }

    public void notifyLoadedAds(){
        adsLoaded = true;
        // Redraws every item, so the gift entry appears at position 8.
        notifyDataSetChanged();
    }

    public boolean loadedAds(){
        return adsLoaded;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_engine_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The preference is read on every bind, so after the choice changes a notify call is
        // enough to move the check mark.
        if (position == appPreferenceManager.getSearchEngine()){
            holder.imgChecked.setVisibility(View.VISIBLE);
        } else {
            holder.imgChecked.setVisibility(View.GONE);
        }

        holder.imgLogo.setImageResource(engineLogos[position]);

        holder.imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than the bound position, so taps stay correct after
                // items move; a pending layout falls back to the layout position and the tap is
                // dropped if that is unknown too.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) pos = holder.getLayoutPosition();

                if (pos != RecyclerView.NO_POSITION) callbacks.onRecyclerItemClicked(pos);
            }
        });

        // the last item is the gift entry, shown only once ads are loaded
        if (position == 8){
            holder.imgLogo.setBackground(null);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                    activity.getResources().getDisplayMetrics());
            holder.imgLogo.setPadding(padding, padding, padding, padding);
            holder.tvName.setText(R.string.gift);
        } else {
            // a holder recycled from the gift entry drops its padding
            holder.imgLogo.setPadding(0, 0, 0, 0);
            // Padding is reset first, because the gift branch sets a 7dp padding that a recycled
            // holder would otherwise keep.
            holder.imgLogo.setBackgroundResource(
                    appPreferenceManager.getAppTheme() == 0 ?
                            engineBackgrounds[8] : engineBackgrounds[position]);
            holder.tvName.setText(engineNames[position]);
        }

    }

    @Override
    public int getItemCount() {
        // Stays within the arrays: 9 matches engineLogos' length, and 8 covers the engines read
        // from engineNames.
        return adsLoaded? 9 : 8;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        @Bind(R.id.simple_text_view) TextView tvName;
        @Bind(R.id.img_chosen) ImageView imgChecked;
        @Bind(R.id.img_search_engine_logo) ImageView imgLogo;

        ViewHolder(View itemView) {
            super(itemView);
            // Fills the three @Bind fields, which are null until this call.
            ButterKnife.bind(this, itemView);
        }
    }
}
