/*
 * Shows the details of one file from the app's private files directory and lets the user share or
 * delete it. The file name comes from the fragment arguments under the key "file". onCreateView
 * builds a File under getFilesDir() from that name and fills in the name, size and last-modified
 * labels. computeSize adds up bytes recursively, so a directory shows the total size of its
 * contents. The floating button sends the file through a chooser as a FileProvider content URI.
 * The delete button asks for confirmation, deletes the file and then puts AccelerometerFragment
 * into R.id.fragment_frame in place of this fragment.
 */
package app.accelerometer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pririvo.android.physicstoolboxaccelerometer.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.Date;

import androidx.core.content.FileProvider;

public class FileDetailFragment extends Fragment {
    /**
     * Copy of fileName, set in onCreateView, and used only for the name label.
     */
    String currentFile;
    String fileName = "";
    TextView fileNameView;
    TextView lastModifiedView;
    TextView fileSizeView;

    public FileDetailFragment() {
    }

    /**
     * Works recursively: a directory's size is the sum of its children's sizes, and a regular
     * file's size is its byte length. An empty directory gives 0. A path that does not exist is
     * not a directory, and File.length() returns 0 for it.
     */
    public static  long computeSize(File file) {
        long size;
        if (file.isDirectory()) {
            size = 0;
            for (File nestedfile : file.listFiles()) {
                size += computeSize(nestedfile);
            }
        } else {
            size = file.length();
        }
        return size;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_load, container, false);

      /**Retrieves the file name passed in the fragment arguments*/
        Bundle bundle = this.getArguments();
        // Precondition: the arguments must exist and hold a "file" string. With no bundle this
        // line throws a NullPointerException, and a missing key leaves fileName null.
        fileName = bundle.getString("file");
        FloatingActionButton fab = view.findViewById(R.id.fab);

        // post queues requestLayout to run later on the UI thread, after the current inflation and
        // layout work, rather than during it.
        fab.post(new Runnable() {
            @Override
            public void run() {
                fab.requestLayout();
            }
        });
        currentFile = fileName;

        fileNameView = view.findViewById(R.id.file_name_textview);
        fileNameView.setText(getString(R.string.file_name)+": "+currentFile);


        // The name is resolved against the app's internal files directory, which is the same place
        // the share and delete handlers look.
        File fileInAppStorage =  new File(requireContext().getFilesDir(), fileName);
        Uri contentUri = FileProvider.getUriForFile(getContext(), "com.pririvo.android.physicstoolboxaccelerometer.provider", fileInAppStorage);

        long fileSize = computeSize(fileInAppStorage);
        String adjustedFileSize;
        // Integer division truncates at each step. For example, 3,500,000 bytes is 3417 KB, which
        // is at least 1024, so the label reads "3 Mb". 500,000 bytes reads "488 Kb", and anything
        // under 1024 bytes reads "0 Kb".
        if ((fileSize/1024) >= 1024 ){
            adjustedFileSize = (fileSize/1024)/1024 + " Mb";
        } else  {
            adjustedFileSize = (fileSize/1024)  + " Kb";
        }


        fileSizeView = view.findViewById(R.id.file_size_textview);
        fileSizeView.setText(getString(R.string.size)+" "+adjustedFileSize);

        // Stays null when the file is absent, and string concatenation then prints it as the text
        // null.
        Date lastModified = null;
        if (fileInAppStorage.exists()) {
            lastModified = new Date(fileInAppStorage.lastModified());

        }

        lastModifiedView = view.findViewById(R.id.last_modified_textview);
        lastModifiedView.setText(getString(R.string.date_last_modified)+" "+lastModified);


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The File and URI are rebuilt from fileName on each tap. getUriForFile needs an
                // authority that matches a FileProvider declared for the app. It throws
                // IllegalArgumentException if the file lies outside that provider's configured
                // paths.
                File fileInAppStorage =  new File(requireContext().getFilesDir(), fileName);
                Uri contentUri = FileProvider.getUriForFile(getContext(), "com.pririvo.android.physicstoolboxaccelerometer.provider", fileInAppStorage);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Gives the app picked in the chooser temporary read access to the content URI, so
                // it can open the stream.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));
            }
        });

        Button deleteButton = view.findViewById(R.id.delete_button);
        deleteButton.setOnClickListener(new TextView.OnClickListener() {
            @Override
            public void onClick (View v){
                // Deletion goes through a confirmation dialog. The negative button has an empty
                // listener, so choosing it only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle(R.string.delete_file);
                builder.setMessage(R.string.delete_csv_desc);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                File file =  new File(requireContext().getFilesDir(), fileName);
                                // The steps below run whatever delete() returns.
                                file.delete();
                                // Asks the media scanner to rescan the path built from the bare
                                // file name.
                                getActivity().sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                        Uri.fromFile(new File(fileName))));
                                // Puts AccelerometerFragment in place of this screen in
                                // R.id.fragment_frame, and this transaction adds no back stack
                                // entry.
                                AccelerometerFragment fragment = new AccelerometerFragment();
                                FragmentTransaction ft = getFragmentManager().beginTransaction();
                                ft.replace(R.id.fragment_frame, fragment).commit();
                            }
                        });
                builder.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        });
        return view;
    }
}
