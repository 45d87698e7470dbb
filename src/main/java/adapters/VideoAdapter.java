/*
 * Shows videos in a list where null entries become ad rows, loads each thumbnail with Glide, and
 * keeps a per-row favourite icon in step with VideoRepository. A tap goes through open, which
 * either hands the item to the caller's callback or sets VideoItem.current and starts the player
 * screen with an intent that carries no extra. The list belongs to the caller and is changed in
 * place by addItems and clear.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.fragments.video.VideoPlayerActivity;

import java.util.List;

import models.VideoItem;
import video.db.VideoRepository;

/**
 * Video rows (thumbnail, title, favourite toggle). A null entry is an ad slot and shows an empty
 * ad container. A tap hands the video to the callback when one is given, else opens the player.
 */
public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null items map to TYPE_AD and all others to TYPE_VIDEO, and onCreateViewHolder picks the
     * layout from this value.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AD = 1;

    public interface OnVideoClick {
        void onVideoClick(VideoItem v);
    }

    private final List<VideoItem> items;
    private final Context context;
    private final VideoRepository repository;
    /**
     * Stays null with the two-argument constructor, so a tap then opens the player directly.
     */
    private OnVideoClick callback;

    public VideoAdapter(List<VideoItem> items, Context context) {
        this.items = items;
        this.context = context;
        // Each adapter builds its own repository on the context it is given.
        this.repository = new VideoRepository(context);
    }

    public VideoAdapter(List<VideoItem> items, Activity activity, OnVideoClick callback) {
        this(items, activity);
        this.callback = callback;
    }

    /**
     * Appends at the end and notifies only the new range. For example, with 20 items and 10 added,
     * positions 20 to 29 are reported as inserted. The list passed to the constructor must be
     * mutable, because addAll changes it in place.
     */
    public void addItems(List<VideoItem> list) {
        int start = items.size();
        items.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /**
     * Empties the caller's list itself, so any other holder of that reference also sees zero
     * items.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? TYPE_AD : TYPE_VIDEO;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_AD) {
            return new AdHolder(inflater.inflate(R.layout.item_video_ad, parent, false));
        }
        return new VideoHolder(inflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad rows get no binding and are shown as inflated.
        if (!(holder instanceof VideoHolder)) {
            return;
        }
        VideoHolder row = (VideoHolder) holder;
        VideoItem item = items.get(position);
        row.title.setText(item.getTitle());
        Glide.with(context).load(item.getVideoThumbnail())
                .placeholder(R.drawable.video_thumb_placeholder)
                .into(row.thumbnail);
        // The icon is read from the repository on every bind, since a recycled holder may still
        // show the previous row's state.
        row.favorite.setImageResource(repository.isFavorite(item.getId())
                ? R.drawable.video_fav_on : R.drawable.video_fav_off);
        // Both listeners are set again on each bind so that they capture this row's item rather
        // than one bound earlier.
        row.favorite.setOnClickListener(v -> toggleFavorite(row, item));
        row.itemView.setOnClickListener(v -> open(item));
    }

    private void toggleFavorite(VideoHolder row, VideoItem item) {
        if (repository.isFavorite(item.getId())) {
            // Removal reports back through a callback, and the icon changes only when that
            // callback runs.
            repository.removeFavorite(item.getId(),
                    () -> row.favorite.setImageResource(R.drawable.video_fav_off));
        } else {
            // The insert runs on its own thread, so the icon is set here rather than re-read.
            repository.addFavorite(item);
            row.favorite.setImageResource(R.drawable.video_fav_on);
        }
    }

    private void open(VideoItem item) {
        if (callback != null) {
            callback.onVideoClick(item);
        } else {
            // The item reaches the player through this static field, not as an intent extra.
            VideoItem.current = item;
            context.startActivity(new Intent(context, VideoPlayerActivity.class));
        }
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final ImageView favorite;

        VideoHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.video_thumbnail);
            title = view.findViewById(R.id.video_title);
            favorite = view.findViewById(R.id.video_favorite);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        AdHolder(View view) {
            super(view);
        }
    }
}
