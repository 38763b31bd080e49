/*
 * Lets the user attach one photo or one video and a comment, then publishes it in two network
 * steps. A picked or camera image is decoded, downscaled and re-saved as a JPEG under randomchat/h
 * in the app's external files folder. A picked video is copied there, and its thumbnail is saved
 * as the preview. localPhotoPath points at the saved image and itemType tells a photo (0) from a
 * video (1). The post action first uploads the file as multipart form data with OkHttp, keeps the
 * URLs the server returns in this fragment's fields, and only then calls submitPost, which sends
 * the post form through Volley. isUploading and the progress dialog follow that chain; because the
 * instance is retained, a rebuilt view shows the dialog again while an upload is still running.
 */
package ir.s95.randomchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.dialog.MediaSourceDialog2;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.util.CustomRequest;
import ir.s95.randomchat.api.GridUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPhotoFragment extends Fragment implements Constants {
    /**
     * Read from the comment field and trimmed when the post action is tapped, then sent as the
     * comment parameter.
     */
    String comment = "";
    /**
     * These four URL fields are filled by the upload callbacks and read by submitPost's getParams;
     * a field the upload did not set stays as it was, starting empty.
     */
    String imgUrl = "";
    String videoUrl = "";
    String originImgUrl = "";
    String previewImgUrl = "";
    /**
     * Sent with every post. No method in this class assigns these fields.
     */
    String postArea = "";
    String postCountry = "";
    String postCity = "";
    String postLat = "";
    String postLng = "";
    private Uri pickedImageUri;
    private Uri cameraImageUri;
    private ProgressDialog progressDialog;
    /**
     * Path of the prepared JPEG, or of the video's thumbnail. An empty value means nothing is
     * selected: the post action then refuses to upload, and a tap on the preview opens the chooser
     * instead of the remove dialog.
     */
    private String localPhotoPath = "";
    /**
     * Nothing in this class changes it, so every post sends accessMode 0.
     */
    private int accessMode = 0;
    private int itemType = 0; // value: 0 photo, 1 vid
    /**
     * Recomputed on each post tap: 1 when the privacy checkbox is checked, otherwise 0.
     */
    private int itemShowInStream = 1;
    /**
     * Path of the copied video. It is uploaded instead of localPhotoPath when itemType is 1.
     */
    private String videoPath;
    /**
     * True from the post tap until the upload chain ends in success or in any failure.
     * onCreateView reads it to show the progress dialog again on a rebuilt view.
     */
    private Boolean isUploading = false;
    EmojiconEditText commentEdit;
    ImageView choicePostImg;
    ImageView emojiBtn;
    private CheckBox privacyCheckbox;

    EmojiconsPopup emojiconPopup;


    /**
     * Copies the content behind uriFrom into toFile. A null stream leaves toFile untouched, and
     * every exception is printed and swallowed, so the caller cannot tell whether the copy worked.
     */
    public static void copyUriToFile(Context ctx, Uri uriFrom, File toFile) {
        try {
            ContentResolver cr = ctx.getContentResolver();
            InputStream is = cr.openInputStream(uriFrom);
            if (is == null) return;

            OutputStream os = new FileOutputStream(toFile);
            // copyStream closes both streams itself, so the two close calls below act on streams
            // that are already closed.
            copyStream(is, os);
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies in 2048-byte chunks and returns the number of bytes copied. For a 5000-byte input the
     * reads return 2048, 2048 and 904, so 5000 is returned. Both streams are closed on the way
     * out, even when a read or write throws, and errors from closing are ignored.
     */
    public static int copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024 * 2];
        BufferedInputStream in = new BufferedInputStream(input, 1024 * 2);
        BufferedOutputStream out = new BufferedOutputStream(output, 1024 * 2);
        int count = 0, n = 0;
        try {
            // read returns -1 only at end of stream; a read of fewer bytes still writes exactly n
            // bytes.
            while ((n = in.read(buffer, 0, 1024 * 2)) != -1) {
                out.write(buffer, 0, n);
                count += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
            }
            try {
                in.close();
            } catch (IOException e) {
            }
        }
        return count;
    }

    /**
     * Names the copy after the current time in milliseconds plus .mp4 and returns its absolute
     * path even when copyUriToFile wrote nothing.
     */
    public static String copyVideoToStorage(Context ctx, Uri videoUri) {

        File dirFile = new File(ctx.getExternalFilesDir(null) + "/randomchat/h");

        // mkdirs also creates any missing parent folders; its result is not checked, and a failure
        // shows up only as a failed copy.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        String nameFile = Calendar.getInstance().getTimeInMillis() + "";
        File destFile = new File(dirFile + File.separator + nameFile + ".mp4");

        copyUriToFile(ctx, videoUri, destFile);

        return destFile.getAbsolutePath();
    }

    /**
     * Decodes the picked image and saves it again as JPEG quality 90 under nameFile. Returns null
     * when the URI has no authority, its stream can't be opened or the image can't be decoded.
     */
    public static String saveImageFromUri(Context ctx, Uri selectedImage, String nameFile) {
        String file_path = null;
        // A URI without an authority is skipped, and null is returned.
        if (selectedImage.getAuthority() != null) {
            InputStream imageStream = null;
            try {
                imageStream = ctx.getContentResolver().openInputStream(
                        selectedImage);
                // decodeStream returns null for data it cannot decode as an image, which leaves
                // file_path null.
                Bitmap bmp = BitmapFactory.decodeStream(imageStream);

                if (bmp != null) file_path = saveBitmapToStorage(ctx, bmp, nameFile);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file_path;
    }

    /**
     * Reads only the bounds first, without allocating pixels, then decodes with a sample size
     * equal to the smaller of width/512 and height/512. For 4000x3000 that is min(7, 5) = 5; the
     * decoder rounds this down to the power of two 4, giving 1000x750. An image under 512 pixels
     * on either side gives 0, which the decoder treats as 1, so it is decoded at full size.
     */
    public static Bitmap decodeScaledBitmap(String path) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        // decode to get the bitmap dimensions
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);

        final int REQUIRED_SIZE = 512;

        int widthTmp = o.outWidth, heightTmp = o.outHeight;
        widthTmp = widthTmp / REQUIRED_SIZE;
        heightTmp = heightTmp / REQUIRED_SIZE;
        widthTmp = Math.min(widthTmp, heightTmp);
        int scale = widthTmp;

        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        o.inPurgeable = true;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(path, o);
        return scaledBitmap;
    }

    /**
     * Writes the downscaled bitmap of path as a JPEG at quality 90 to randomchat/h/fileName and
     * returns true. It returns false when the file already at that name is over 2500 KB, or when
     * any step throws.
     */
    public static Boolean saveCompressedImage(Activity activity, String path, String fileName) {

        Boolean isValid = true;
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = decodeScaledBitmap(path);
            File photoDir = new File(activity.getExternalFilesDir(null)
                    + File.separator + "randomchat/h");
            File image = new File(photoDir, fileName);

            FileOutputStream fos = null;
            // The size check reads the file already at the target name, before anything is
            // written. For a picked image this is the copy that saveImageFromUri just saved under
            // the same name. A name with no file yet has length 0 and always passes.
            long size = image.length();
            // Integer division gives whole kilobytes, rounded down. For example, 3,000,000 bytes
            // is 2929 KB, which is over 2500, so the file is deleted and the dialog is shown.
            long fileSizeInKB = size / 1024;
            int size1 = Integer.parseInt(String.valueOf(fileSizeInKB));
            if (size1 > 2500) {
                isValid = false;
                if (image.exists()) {
                    image.delete();
                }
                new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                        .setMessage(activity.getString(R.string.pic_too_big))
                        .setNegativeButton(activity.getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    // The empty handler only lets the button close the dialog.
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
            } else {
                fos = new FileOutputStream(image);
                // If path could not be decoded, scaledBitmap is null and this line throws; the
                // catch below turns that into false.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Creates the folder if needed, saves the bitmap as a JPEG at quality 90, and returns the
     * built path whether or not the write worked. A FileNotFoundException shows a toast; other I/O
     * errors are only printed.
     */
    public static String saveBitmapToStorage(Context ctx, Bitmap bitmap, String fileName) {
        String dirPath = ctx.getExternalFilesDir(null) + File.separator + "randomchat/h";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        FileOutputStream fOut;
        try {
            fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
            fOut.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(ctx, "Error occured. Please try again later.",
                    Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ctx.getExternalFilesDir(null) + File.separator + "randomchat/h" + File.separator + fileName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The post item always returns true, even when a toast stops the post; every other item
        // returns false so other handlers can take it.
        if (item.getItemId() == R.id.action_post) {
            if (App.getInstance().isConnected()) {
                comment = commentEdit.getText().toString();
                comment = comment.trim();
                itemShowInStream = 1;
                if (!privacyCheckbox.isChecked()) {
                    itemShowInStream = 0;
                }

                // A video selection also sets localPhotoPath, to its thumbnail, so both kinds pass
                // this check.
                if (localPhotoPath != null && localPhotoPath.length() > 0) {
                    dismissEmojiPopup();
                    // isUploading is set before the dialog appears, so if the view is rebuilt
                    // during the upload, onCreateView shows the dialog again.
                    isUploading = true;
                    showProgress();
                    // With itemType 0 the prepared JPEG is uploaded; with 1 the copied file at
                    // videoPath is uploaded, not the thumbnail.
                    if (itemType == 0) {
                        uploadImage("https://app.example/randomchat/api" + "/v2/method/gallery.uploadImg",
                                new File(localPhotoPath));
                    } else {
                        uploadVideo("https://app.example/randomchat/api" + "/v2/method/gallery.uploadVideo",
                                new File(videoPath));
                    }
                } else {
                    Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_enter_photo),
                            Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_network_error),
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the request made by the preview's click listener. On a grant the chooser
            // opens straight away, so the user does not tap again.
            case 1: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showImageChooser();
                } else if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                    // After a denial this returns false when the system will no longer show the
                    // prompt, for example when the user asked not to be asked again. Only then
                    // does the snackbar offer the app settings page.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!showRationale) {
                        showStoragePermissionSnackbar();
                    }
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Shows MediaSourceDialog2 through the activity's fragment manager under the tag
     * alert_dialog_image_choose. openCamera, openImagePicker and openVideoPicker start the pickers
     * whose results reach onActivityResult.
     */
    public void showImageChooser() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        MediaSourceDialog2 myDialog = new MediaSourceDialog2();
        myDialog.show(fm, "alert_dialog_image_choose");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps every field, including the selected paths, isUploading and
        // the pending upload callbacks, across activity recreation. onCreate therefore runs once,
        // and the progress dialog is built only once.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        initProgressDialog();
    }


    /**
     * emojiconPopup is created in onCreateView, so this must only be called after the view exists.
     */
    public void dismissEmojiPopup() {
        emojiconPopup.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dismisses only a dialog that is showing. Every end of the upload chain and onDestroyView
     * call it.
     */
    protected void hideProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks a camera app to write into randomchat/h/camera.jpg through a FileProvider URI with the
     * given authority. The same file name is reused for every shot, and request code 5 in
     * onActivityResult recompresses it under a new name. Any exception, such as a path the
     * provider does not cover or no app for the intent, shows a toast.
     */
    public void openCamera() {
        try {
            File photoDir = new File(getActivity().getExternalFilesDir(null), "randomchat/h");
            if (!photoDir.exists()) {
                photoDir.mkdirs();
            }
            File photoLocalPath = new File(photoDir, "camera.jpg");

            cameraImageUri = FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider", photoLocalPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, 5);

        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error occured. Please try again later.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the gallery picker for images inside a chooser; its result arrives with request code
     * 3.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(intent, getText(R.string.label_select_img));
        startActivityForResult(chooser, 3);
    }

    /**
     * Not cancelable, so the user cannot dismiss it while an upload is running. It is tied to the
     * activity present when onCreate ran.
     */
    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_wait_a_moment_please));
        progressDialog.setCancelable(false);
    }

    /**
     * Opens the system details page for this package. onActivityResult has no branch for 10001, so
     * nothing happens on return.
     */
    public void openAppSettings() {
        final int APP_PERMISSION_REQUEST_CODE = 10001;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getActivity().getPackageName()));
        startActivityForResult(intent, APP_PERMISSION_REQUEST_CODE);
    }

    /**
     * Sends the post. Every "../" is first stripped from the URL fields, so "../a/b.jpg" becomes
     * "a/b.jpg". Only a reply without the error flag finishes the screen; any other outcome only
     * hides progress, so the user can try again.
     */
    public void submitPost() {
        imgUrl = imgUrl.replace("../", "");
        videoUrl = videoUrl.replace("../", "");
        originImgUrl = originImgUrl.replace("../", "");
        previewImgUrl = previewImgUrl.replace("../", "");
        // The request is built here, but its parameters are gathered later by getParams, so it
        // sends the field values as they are when Volley builds the body.
        CustomRequest jsonObjectReq = new CustomRequest(com.android.volley.Request.Method.POST,
                "https://app.example/randomchat/api" + "/v2/method/gallery.new", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only an error flag of false finishes. A true flag, or a missing or
                            // non-boolean error key that throws a JSONException, falls through to
                            // the reset below.
                            if (!response.getBoolean("error")) {
                                finishWithResult();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        isUploading = false;
                        hideProgress();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A request error leaves the screen open the same way.
                isUploading = false;
                hideProgress();
            }
        }) {

            @Override

            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // accountId and accessToken come from App, the same values the upload methods
                // send.
                params.put("accountId", Long.toString(App.getInstance().getId()));
                params.put("accessToken", App.getInstance().getAccessToken());
                params.put("accessMode", Integer.toString(accessMode));
                params.put("itemType", Integer.toString(itemType));
                params.put("itemShowInStream", Integer.toString(itemShowInStream));
                params.put("comment", comment);
                params.put("imgUrl", imgUrl);
                params.put("videoUrl", videoUrl);
                params.put("originImgUrl", originImgUrl);
                params.put("previewImgUrl", previewImgUrl);
                params.put("postArea", postArea);
                params.put("postCountry", postCountry);
                params.put("postCity", postCity);
                params.put("postLat", postLat);
                params.put("postLng", postLng);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(jsonObjectReq);
    }

    /**
     * Finishes the host activity with RESULT_OK and the "item added" toast, once submitPost's
     * reply says the post was taken.
     */
    public void finishWithResult() {
        // The progress dialog is hidden before the activity finishes, so it is not left behind on
        // a finishing window.
        isUploading = false;
        hideProgress();
        Intent returnIntent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        Toast toast = Toast.makeText(getActivity(), getText(R.string.msg_gallery_item_added),
                Toast.LENGTH_SHORT);
        toast.show();
        getActivity().finish();
    }

    /**
     * The emoji icon shows while the popup is hidden; the keyboard icon below shows while it is
     * open, so the button shows what a tap will switch to.
     */
    public void showEmojiIcon() {
        emojiBtn.setBackgroundResource(R.drawable.ic_emoji);
    }

    public void showKeyboardIcon() {
        emojiBtn.setBackgroundResource(R.drawable.ic_keyboard);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1001 is the video picker. Unlike code 3, this branch does not check data for null.
        if ((requestCode == 1001) && (resultCode == Activity.RESULT_OK)) {
            Uri videoUri = data.getData();
            // The video is copied before its size is checked. An oversized one gets only the
            // toast; localPhotoPath and itemType keep their earlier values.
            videoPath = copyVideoToStorage(getContext(), videoUri);

            File video = new File(videoPath);
            // Compared with the copied file's length in bytes.
            final long MAX_VIDEO_SIZE = 7340035L;
            if (video.length() > MAX_VIDEO_SIZE) {
                Toast.makeText(getActivity(), getString(R.string.msg_video_too_large), Toast.LENGTH_SHORT).show();
            }
            else {
                Bitmap bMap;
                if (videoPath != null) {
                    // A MINI_KIND thumbnail is a frame from the video, saved below as the preview
                    // image.
                    bMap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    // A video with no thumbnail is not taken; nothing is selected.
                    if (bMap == null) return;
                    Matrix matrix = new Matrix();
                    // With an identity Matrix the result has the same size and orientation as the
                    // frame.
                    bMap = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(), bMap.getHeight(), matrix, true);
                    String fileName = GridUtils.randomString(6) + ".jpg";
                    saveBitmapToStorage(getActivity(), bMap, fileName);
                    // This path is rebuilt the same way saveBitmapToStorage builds its return
                    // value, which is not used.
                    localPhotoPath = getActivity().getExternalFilesDir(null) + File.separator + "randomchat/h"
                            + File.separator + fileName;
                    choicePostImg.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider",
                            new File(localPhotoPath)));
                    // itemType becomes 1 only after the thumbnail is saved and shown, so post
                    // sends the video only with a preview in place.
                    itemType = 1;
                }
            }
        } else if (requestCode == 3 && resultCode == Activity.RESULT_OK && null != data) {
            pickedImageUri = data.getData();
            String fileName = GridUtils.randomString(6) + ".jpg";
            // saveImageFromUri can return null. saveCompressedImage then fails or throws, and
            // either case resets the preview below.
            localPhotoPath = saveImageFromUri(getActivity(), pickedImageUri, fileName);

            try {
                // The same fileName is used for the re-saved copy and for the compressed output.
                // The compressed JPEG overwrites the copy, or an oversized copy is deleted.
                Boolean isValid = saveCompressedImage(getActivity(), localPhotoPath, fileName);
                if (isValid) {
                    localPhotoPath = getActivity().getExternalFilesDir(null)
                            + File.separator + "randomchat/h"
                            + File.separator + fileName;
                    choicePostImg.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider",
                            new File(localPhotoPath)));

                } else {
                    choicePostImg.setImageResource(R.drawable.ic_action_camera);
                    localPhotoPath = "";
                    return;
                }
            } catch (Exception ex) {
                choicePostImg.setImageResource(R.drawable.ic_action_camera);
                localPhotoPath = "";
                return;
            }

            try {
                // A photo selection sets itemType back to 0, even if a video was selected before.
                itemType = 0;
            } catch (Exception ex) {
                choicePostImg.setImageResource(R.drawable.ic_action_camera);
                localPhotoPath = "";
            }

        } else if ((requestCode == 5) && (resultCode == Activity.RESULT_OK)) {
            try {

                // The camera app has written its shot to the fixed camera.jpg that openCamera
                // passed as EXTRA_OUTPUT.
                localPhotoPath = getActivity().getExternalFilesDir(null)
                        + File.separator + "randomchat/h"
                        + File.separator + "camera.jpg";
                // A new file name per shot lets the next camera.jpg overwrite the old one without
                // touching the prepared image.
                String fileName = GridUtils.randomString(6) + ".jpg";
                // A failed recompression keeps the preview empty and blocks posting, as for a
                // picked image.
                if (!saveCompressedImage(getActivity(), localPhotoPath, fileName)) {
                    choicePostImg.setImageResource(R.drawable.ic_action_camera);
                    localPhotoPath = "";
                    return;
                }
                localPhotoPath = getActivity().getExternalFilesDir(null)
                        + File.separator + "randomchat/h"
                        + File.separator + fileName;
                choicePostImg.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider",
                        new File(localPhotoPath)));
                try {
                    itemType = 0;
                } catch (Exception ex) {
                    choicePostImg.setImageResource(R.drawable.ic_action_camera);
                    localPhotoPath = "";

                }
            } catch (Exception ex) {
                choicePostImg.setImageResource(R.drawable.ic_action_camera);
                localPhotoPath = "";
            }
        }
    }

    /**
     * Builds on getView, so it only works while this fragment's view exists. The action opens the
     * app settings and shows a toast telling the user which permission to grant.
     */
    public void showStoragePermissionSnackbar() {

        Snackbar.make(getView(),
                getString(R.string.label_no_storage_permission),
                Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.action_settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(getActivity(), getString(R.string.label_grant_storage_permission),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Shows the dialog only when it is hidden, so repeated calls from onCreateView and the post
     * action do not stack.
     */
    protected void showProgress() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Posts the JPEG as the multipart field uploaded_file, with the account id and access token,
     * over HTTP/1.1 only, and returns at once. True means only that the call was queued; false
     * means building the request threw. The reply arrives on an OkHttp background thread, where
     * success stores the three photo URLs and calls submitPost.
     */
    public Boolean uploadImage(String apiUrl, File photoFile) {
        OkHttpClient client = new OkHttpClient();
        client.setProtocols(java.util.Arrays
                .asList(new Protocol[]{Protocol.HTTP_1_1}));

        try {
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_file", photoFile.getName(), RequestBody.create(MediaType.parse("image/jpeg"), photoFile))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            Request request = new Request
                    .Builder()
                    .url(apiUrl)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    String jsonData = response.body().string();
                    boolean error;
                    try {
                        JSONObject result = new JSONObject(jsonData);
                        error = result.getBoolean("error");
                        if (error == false) {
                            // If any of the three keys is missing, getString throws. The catch
                            // sets error, so no post is sent even if earlier fields were already
                            // overwritten.
                            originImgUrl = result.getString("originPhotoUrl");
                            // A returned name longer than 4 characters gets the photo base prefix;
                            // a shorter one, such as "abcd" or "", is stored as empty.
                            if (originImgUrl.length() > 4) {
                                originImgUrl = "https://app.example/randomchat/photo/" + originImgUrl;
                            } else {
                                originImgUrl = "";
                            }
                            imgUrl = result.getString("normalPhotoUrl");
                            if (imgUrl.length() > 4) {
                                imgUrl = "https://app.example/randomchat/photo/" + imgUrl;
                            } else {
                                imgUrl = "";
                            }

                            previewImgUrl = result.getString("previewPhotoUrl");
                            if (previewImgUrl.length() > 4) {
                                previewImgUrl = "https://app.example/randomchat/photo/" + previewImgUrl;
                            } else {
                                previewImgUrl = "";
                            }
                        }
                    } catch (Throwable tx) {
                        error = true;
                    }
                    // An error reply or one that can't be read sends no post: like a transport
                    // failure, it only hides progress.
                    if (error) {
                        isUploading = false;
                        hideProgress();
                        return;
                    }
                    submitPost();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    isUploading = false;
                    hideProgress();
                }
            });

            // The caller ignores this value; the real outcome shows up only through the callbacks.
            return true;
        } catch (Exception e) {
            isUploading = false;
            hideProgress();
            return false;
        }
    }

    /**
     * Works like uploadImage, but sends the file as uploaded_video_file. On success it stores
     * videoFileUrl as returned, without a prefix, before calling submitPost.
     */
    public Boolean uploadVideo(String apiUrl, File videoFile) {
        OkHttpClient client = new OkHttpClient();
        client.setProtocols(java.util.Arrays
                .asList(new Protocol[]{Protocol.HTTP_1_1}));

        try {
            RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("uploaded_video_file", videoFile.getName(), RequestBody.create(MediaType.parse("text/csv"), videoFile))
                    .addFormDataPart("accountId", Long.toString(App.getInstance().getId()))
                    .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                    .build();

            Request request = new Request
                    .Builder()
                    .url(apiUrl)
                    .addHeader("Accept", "application/json;")
                    .post(requestBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    String jsonData = response.body().string();
                    boolean error;
                    try {
                        JSONObject result = new JSONObject(jsonData);
                        error = result.getBoolean("error");
                        if (error == false) {
                            videoUrl = result.getString("videoFileUrl");
                        }
                    } catch (Throwable tx) {
                        error = true;
                    }
                    // As for a photo, only an upload the server took is posted.
                    if (error) {
                        isUploading = false;
                        hideProgress();
                        return;
                    }
                    submitPost();
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    isUploading = false;
                    hideProgress();
                }
            });

            return true;
        } catch (Exception e) {
            isUploading = false;
            hideProgress();
            return false;
        }
    }

    /**
     * Opens the gallery picker for videos inside a chooser; its result arrives with request code
     * 1001.
     */
    public void openVideoPicker() {
        Intent videoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(videoIntent, getActivity().getString(R.string.label_select_video));
        startActivityForResult(chooser, 1001);
    }

    /**
     * Builds the emoji popup first, then finds the views, wires the preview, the character counter
     * and the emoji button, and restores the preview from localPhotoPath, which a retained
     * instance keeps across rotations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_photo, container, false);
        emojiconPopup = new EmojiconsPopup(view, getActivity());
        // The popup takes the soft keyboard's height, so it can stand in for the keyboard below
        // the field.
        emojiconPopup.setSizeForSoftKeyboard();
        emojiconPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                commentEdit.append(emojicon.getEmoji());
            }
        });

        // Delete the character before the cursor when the "Delete" key of the emoji list is clicked.
        emojiconPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View view) {
                // The arguments are downTime, eventTime, action, key code, repeat, meta state,
                // device id and scan code. Action 0 is ACTION_DOWN, so a single delete is sent,
                // and KEYCODE_ENDCALL is passed only as the scan code.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                commentEdit.dispatchKeyEvent(event);
            }
        });

        // When the emoji popup is dismissed, show the emoji icon again
        emojiconPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                showEmojiIcon();
            }
        });

        emojiconPopup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int height) {

            }

            @Override
            public void onKeyboardClose() {

                // Dismissing here also runs the dismiss listener above, so closing the keyboard
                // restores the emoji icon as well.
                if (emojiconPopup.isShowing())
                    emojiconPopup.dismiss();
            }
        });

        // On emoji clicked, add it to edittext
        emojiconPopup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                commentEdit.append(emojicon.getEmoji());
            }
        });

        // On backspace clicked, emulate the KEYCODE_DEL key event
        emojiconPopup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                commentEdit.dispatchKeyEvent(event);
            }
        });

        // A view rebuilt during an upload of this retained instance gets the dialog back, since
        // onDestroyView hid it.
        if (isUploading) {
            showProgress();
        }

        // The popup listeners above read commentEdit only when they fire, by which time this
        // lookup has run.
        commentEdit = (EmojiconEditText) view.findViewById(R.id.commentEdit);
        choicePostImg = (ImageView) view.findViewById(R.id.choicePostImg);
        emojiBtn = (ImageView) view.findViewById(R.id.emojiBtn);
        privacyCheckbox = (CheckBox) view.findViewById(R.id.privacyCheckbox);

        // Click choicePostImg to choose photo or take photo.
        choicePostImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no image selected, a tap opens the chooser, first requesting the storage
                // permission (request code 1) if it isn't granted; from Android 13 on it is never
                // granted and the app's own folder needs none, so it isn't asked. Otherwise the tap
                // offers to remove the current image.
                if (localPhotoPath.length() == 0) {
                    int result = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && result != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        } else {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }

                    } else {
                        showImageChooser();
                    }
                } else {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder =
                            new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogDirectionRight);
                    alertDialogBuilder.setTitle(getText(R.string.action_remove));
                    alertDialogBuilder.setMessage(getText(R.string.label_delete_item));
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setNeutralButton(getText(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // JUST EXIT
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.setPositiveButton(getText(R.string.action_remove),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    choicePostImg.setImageResource(R.drawable.ic_action_camera);
                                    localPhotoPath = "";
                                    dialog.cancel();
                                    itemType = 0;
                                }
                            });

                    alertDialogBuilder.show();
                }
            }
        });

        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the characters left out of 140 in the activity title. For example, 10
                // characters gives "130", and past 140 the count turns negative. An empty field
                // restores the screen title.
                int length = s.length();
                if (length == 0) {
                    getActivity().setTitle(getText(R.string.title_activity_new_photo));
                } else {
                    getActivity().setTitle(Integer.toString(140 - length));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // After a rotation the retained path is shown again in the new ImageView.
        if (localPhotoPath != null && localPhotoPath.length() > 0) {
            choicePostImg.setImageURI(FileProvider.getUriForFile(getActivity(), "ir.s95.randomchat.provider",
                    new File(localPhotoPath)));
        }

        if (!trueValue) {
            emojiBtn.setVisibility(View.GONE);
        }

        // When emojiButton is clicked, edittext is open with emoji keyboard as a popup.
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the keyboard is already open, the popup replaces it at once. Otherwise the
                // field takes focus, the popup waits for the keyboard, and the keyboard is
                // requested.
                if (!emojiconPopup.isShowing()) {
                    if (emojiconPopup.isKeyBoardOpen()) {
                        emojiconPopup.showAtBottom();
                    } else {
                        commentEdit.setFocusableInTouchMode(true);
                        commentEdit.requestFocus();
                        emojiconPopup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                    // The button now shows the keyboard icon, since a second tap returns to the
                    // keyboard.
                    showKeyboardIcon();
                } else {
                    emojiconPopup.dismiss();
                }
            }
        });

        // Hide the emoji popup when the IME back key is pressed in the edittext
        github.ankushsachdeva.emojicon.OnEditTextImeBackListener imeListener = new github.ankushsachdeva.emojicon.OnEditTextImeBackListener() {
            public void onImeBack(EmojiconEditText et, String text) {
                dismissEmojiPopup();
            }
        };
        // The IME back key closes the emoji popup together with the keyboard, so the popup is not
        // left alone on screen.
        commentEdit.setOnEditTextImeBackListener(imeListener);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideProgress();
    }
}
