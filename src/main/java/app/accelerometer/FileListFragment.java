/*
 * Lists the entries of the app's internal files directory in a RecyclerView through
 * FileListAdapter, one row per name with divider lines between rows. Each time the view is
 * created, it also shows a dialog saying that the storage location changed and the files were
 * moved. When the view is destroyed, clearViews empties viewCache.
 */
package app.accelerometer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririvo.android.physicstoolboxaccelerometer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FileListFragment extends Fragment {
    /**
     * Emptied in onDestroyView through clearViews. It may be null, and clearViews checks for that.
     */
    private HashMap viewCache;

    /**
     * Returns the names from getFilesDir().list() in whatever order list() gives them, without
     * sorting. With no context, or when list() returns null, the result is an empty list, so the
     * adapter always receives a non-null list.
     */
    private final List<String> listStoredFiles() {


        String[] myFileArray;
        List<String> myFileList = new ArrayList<String>();

        Context context = this.getContext();
        // The context check short-circuits, so getFilesDir() is called only when a context exists.
        myFileArray = (context != null ? context.getFilesDir() : null) != null
                ? context.getFilesDir().list()
                : null;
        if (myFileArray != null) {
            int index = 0;
            // i holds the array length, and index walks from 0 up to it, copying each name in
            // order.
            for (int i = myFileArray.length; index < i; index++) {

                myFileList.add(myFileArray[index]);
            }
        }
        return myFileList;
    }

    public void clearViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load_files, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(new FileListAdapter(this.listStoredFiles()));
        // VERTICAL matches the vertical LinearLayoutManager.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
        // Shown on every view creation, including when the fragment comes back from the back stack
        // and its view is rebuilt. The OK button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.requireActivity(), R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder.setTitle(getString(R.string.title_storage_location_changed));
        alertDialogBuilder.setMessage(getString(R.string.files_moved));
        alertDialogBuilder.setPositiveButton("OK", null);
        alertDialogBuilder.show();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViews();
    }

    public FileListFragment() {
    }
}
