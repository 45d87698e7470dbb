/*
 * Shows a three-column grid of status files supplied by a subclass's items(), and opens the viewer
 * when one is tapped. The views and layout are set up once in onCreateView. onResume then calls
 * items() again and installs a new adapter, so the grid and the empty message match the folder or
 * shared list each time the page returns. ofType lets subclasses filter a shared list by type.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.status.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import util.StatusItem;

/**
 * A grid of status files, read again each time the page is shown. A tap opens the status viewer
 * with the file's "path" and "type".
 */
public abstract class StatusGridFragment extends Fragment {
    private RecyclerView grid;
    private TextView emptyView;

    /** The items this page shows. */
    abstract List<StatusItem> items();

    /** The items of list whose type is type. */
    static List<StatusItem> ofType(List<StatusItem> list, String type) {
        List<StatusItem> result = new ArrayList<>();
        // By index: the list is filled by the status loader while the page may be shown.
        for (int i = 0; i < list.size(); i++) {
            // The match is exact and case-sensitive, so an item typed "Video" would not pass the
            // "video" filter.
            if (list.get(i).getType().equals(type)) {
                result.add(list.get(i));
            }
        }
        return result;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_fragment_grid, container, false);
        grid = view.findViewById(R.id.status_grid);
        emptyView = view.findViewById(R.id.status_empty);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 3));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        List<StatusItem> items = items();
        // A fresh adapter each time, rather than an update of the old one, so no item-level change
        // notifications are needed.
        grid.setAdapter(new StatusGridAdapter(items));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    static class StatusGridAdapter extends RecyclerView.Adapter<StatusGridAdapter.Holder> {
        private final List<StatusItem> items;

        StatusGridAdapter(List<StatusItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.status_grid_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            StatusItem item = items.get(position);
            holder.name.setText(item.getName());
            Glide.with(holder.thumb).load(item.getPath()).placeholder(R.drawable.placeholder).into(holder.thumb);
            // The listener is set again on each bind, so a recycled holder opens the item now
            // bound to it rather than an earlier one.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(v.getContext(), VideoPlayerActivity.class);
                intent.putExtra("path", item.getPath());
                intent.putExtra("type", item.getType());
                v.getContext().startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Finds the thumbnail and name views once per holder instead of on every bind.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView thumb;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.status_thumb);
                name = itemView.findViewById(R.id.status_name);
            }
        }
    }
}
