/*
 * Binds a list of file names to RecyclerView rows and turns a tap on a row into a fragment
 * transaction. The list is read on every bind and count call. Each row's click listener captures
 * the name at that row's position when it is bound.
 */
package app.accelerometer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.util.List;

/**
 * Shows one row per stored file name. Tapping a row opens FileDetailFragment for that file in the
 * fragment_frame container, on the back stack; Back opens the drawer, not the list.
 */
public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {

    /**
     * Bare names of entries in the app's files directory, as FileListFragment lists them.
     */
    private final List<String> fileNames;

    /**
     * Holds the TextView of one row.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View view) {
            super(view);
            // The row layout is a single TextView.
            nameView = (TextView) view;
        }
    }

    /**
     * The list is stored, not copied, so later changes to it show up in getItemCount and in rows
     * bound afterwards.
     */
    public FileListAdapter(List<String> fileNames) {
        this.fileNames = fileNames;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context, so the row's context is the activity.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This is final so the anonymous listener can capture it. A recycled row gets a new
        // listener for its new name, which replaces the old one.
        final String fileName = fileNames.get(position);
        holder.nameView.setText(fileName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast relies on the row's context being a FragmentActivity, which inflating
                // with the parent's context provides.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                // FileDetailFragment reads the bare name under "file" and resolves it against
                // the files directory itself.
                Bundle bundle = new Bundle();
                bundle.putString("file", fileName);
                FileDetailFragment fragment = new FileDetailFragment();
                fragment.setArguments(bundle);
                // replace removes whatever fragment the frame shows, and addToBackStack records
                // the transaction so that popping the back stack reverses it.
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_frame, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return fileNames.size();
    }
}
