/*
 * Runs a multi-page sign-up wizard. A ViewPager, whose pages are inflated by the inner adapter,
 * collects the account fields, a profile photo, the age and the gender. The Next and Back buttons
 * check each page before moving, and the last page submits everything with Volley. The activity's
 * fields hold the entered values so that re-inflated pages can be refilled by updateCurrentScreen,
 * and onSaveInstanceState and onCreate carry most of them across recreation. A gallery or camera
 * photo is decoded, oriented, scored and written as one JPEG in the app's external files folder,
 * then uploaded with OkHttp once the account exists. A Facebook login fills the id and name, tries
 * to sign in by that id, and falls back to the form when no account matches.
 */
package ir.s95.randomchat;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.RequestBody;

import ir.s95.randomchat.app.App;
import ir.s95.randomchat.api.GridUtils;
import ir.s95.randomchat.api.JsonObjectRequest;
import ir.s95.randomchat.base.ProgressActivity;
import ir.s95.randomchat.moderation.MessageTranslator;
import ir.s95.randomchat.menu.Constants;
import ir.s95.randomchat.model.Conversation;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ProgressActivity, whose showProgress and dismissProgress bracket each network call here.
 * Every request path ends in dismissProgress, either directly or through finishRegistration.
 */
public class RegisterActivity extends ProgressActivity {

    /**
     * Empty means no photo is chosen. After a successful pick or capture it holds the absolute
     * path of randomchat/h/photo.jpg under the external files folder. Next on the photo page and
     * the photo page's own inflation both read it.
     */
    private String photoPath = "";
    private RegisterPagerAdapter pagerAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private LinearLayout markersLayout;
    private RelativeLayout navigatorLayout;


    /**
     * Layout resources of the wizard pages, in order. Its length sets the adapter's page count,
     * the number of markers and the position at which Next turns into Finish.
     */
    private int[] layoutIds;
    private Button backButton, nextButton;
    private TextView[] markerViews;

    private EditText usernameEdit, fullnameEdit, passwordEdit, emailEdit, phoneEdit, referrerEdit;
    private LinearLayout facebookAuthContainer;
    private TextView regularAuthButton, termsButton;
    private RadioButton maleRadio, femaleRadio;
    private LoginButton facebookLoginButton;
    private Button continueButton;
    private Button choosePhotoButton;
    private CircularImageView photoImage;
    private Button chooseAgeButton;
    private Button chooseOrientationButton;
    private ImageView hintImage;
    private Button grantLocationButton;

    /**
     * Zero means no age has been picked. The age dialog only sets values from 18 to 100, and Next
     * on the age page requires more than 17.
     */
    private int age = 0;
    /**
     * Stays -1 until a radio is checked; the male radio sets 0 and the female radio sets 1. Finish
     * refuses to submit while it is negative, and the value is sent as the sex parameter.
     */
    private int gender = -1;
    private int sexOrientation = 0;
    private String username = "";
    private String password = "";
    private String email = "";
    private String phone = "";
    private String language = "en";
    private String fullname = "";
    private String photo = "";
    private String referrer = "";
    private String facebookId = "";
    /**
     * cameraUri is the FileProvider uri handed to the camera as its output target. pickedUri is
     * the gallery result, which is copied into the app folder before any processing.
     */
    private Uri cameraUri, pickedUri;
    private Location lastLocation;

    /**
     * Created in onCreate before the adapter registers the login button's callback with it.
     * onActivityResult forwards every result to it, so the Facebook login result reaches that
     * callback whatever the request code.
     */
    CallbackManager callbackManager;


    /**
     * Applies the EXIF orientation of the file at path to the bitmap.
     */
    public static Bitmap correctImageOrientation(Bitmap bitmap, String path) throws IOException {
        // The tag is read from the file on disk and not from the bitmap, so path must be the file
        // the bitmap was decoded from. A file without the tag reads as ORIENTATION_NORMAL and
        // comes back unchanged.
        ExifInterface ei = new ExifInterface(path);
        int orientation = ei.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmap(bitmap, 90);

            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmap(bitmap, 180);

            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmap(bitmap, 270);

            // Only plain horizontal and vertical mirroring is handled here. Any other tag value
            // reaches the default branch and returns the bitmap as it is.
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                return flipBitmap(bitmap, true, false);
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                return flipBitmap(bitmap, false, true);
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return bitmap;
        }


    }

    /**
     * Wired to the Continue button of the first page. validateForm copies all six edits into the
     * fields and checks them, and only if it passes does the pager advance. updateCurrentScreen
     * then shows the navigator, since page 0 is the only page that hides it.
     */
    private void goToNextPage() {
        if (validateForm()) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            updateCurrentScreen();
        }
    }


    /**
     * Keeps the centred square whose side is the shorter edge. For 400x300: newWidth 300,
     * newHeight 300, cropW (400-300)/2 = 50 and cropH -50 clamped to 0, so columns 50 to 349
     * remain. For 300x400 the roles swap: cropW 0 and cropH 50. For 301x300, cropW is 1/2 = 0 by
     * integer division, so the extra column on the right is dropped.
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = (height > width) ? width : height;
        // When the image is taller, height-(height-width) is simply width, so both sides end up
        // equal to the shorter edge.
        int newHeight = (height > width) ? height - (height - width) : height;
        int cropW = (width - height) / 2;
        cropW = (cropW < 0) ? 0 : cropW;
        int cropH = (height - width) / 2;
        cropH = (cropH < 0) ? 0 : cropH;
        bitmap = Bitmap.createBitmap(bitmap, cropW, cropH, newWidth, newHeight);

        return bitmap;
    }



    /**
     * Reads the file twice. The first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight; the second decodes the pixels scaled by inSampleSize. Returns null when the
     * estimated decoded size is not below the heap's current free memory.
     */
    public static Bitmap decodeSampledBitmap(String src) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int srcwidth = options.outWidth;
        int srcheight = options.outHeight;
        int inSampleSize = 1;
        // Only an image with a side over 512 pixels is scaled. A 500x400 file keeps inSampleSize 1
        // and decodes at full size.
        if (srcwidth > 512 || srcheight > 512) {

            int stretchWidth = Math.round(srcwidth / 512f);
            int stretchHeight = Math.round(srcheight / 512f);


            // The smaller of the two rounded ratios is taken, so the shorter side stays near or
            // above 512. For 3000x2000: round(5.86) = 6 and round(3.91) = 4, so inSampleSize is 4
            // and the decode is about 750x500.
            if (stretchWidth < stretchHeight) {
                inSampleSize = stretchWidth;
            } else {
                inSampleSize = stretchHeight;
            }
            // very wide or tall images round one side down to 0
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        // Estimates the decode at 4 bytes per pixel. For 3000x2000 at sample 4: 750*500*4 =
        // 1,500,000 bytes. Runtime.freeMemory counts only the unused part of the heap already
        // reserved, so a large image can be refused even when the heap could still grow.
        int resizedBytes = ((srcwidth / inSampleSize) * (srcheight / inSampleSize)) * 4;
        if (java.lang.Runtime.getRuntime().freeMemory() > resizedBytes) {
            return BitmapFactory.decodeFile(src, options);
        } else {
            return null;
        }
    }

    /**
     * The Matrix turns the image about the origin. createBitmap with filter true smooths the
     * resampled pixels and returns a new bitmap sized to the rotated bounds, so a 90 or 270 degree
     * turn swaps width and height.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotationAngleDegree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationAngleDegree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the username only when both strings have at least two characters; with shorter input
     * nothing is written and nothing is removed. finishRegistration calls it with the edits'
     * current text.
     */
    public static void saveCredentials(Activity ctx, String username, String password) {
        if (username.length() > 1 && password.length() > 1) {
            App.getPreferences().edit().putString("aaa55", username).apply();
            // The password is kept nowhere: the account signs in again with its access token.
            App.getPreferences().edit().remove("bbb56").apply();
        }
    }

    /**
     * Pipeline for a photo.jpg that has just been written: decode it scaled, fix its orientation,
     * score it with MainActivity.predictScore, crop it square, then overwrite the same file.
     * Returns false after showing a dialog when the score or the size check fails, and false
     * without a message when any step throws. Callers reset the preview whenever it returns false.
     */
    public static boolean processAndSaveProfilePhoto(Activity activity, String path, String pic_name) {
        Boolean saved = true;
        try {
            Bitmap bitmap = RegisterActivity.decodeSampledBitmap(path);
            bitmap = correctImageOrientation(bitmap, path);
            // A score above 0.2 rejects the photo before anything is written. The dialog's OK
            // button only closes it, and the file on disk is left as it was.
            float unsafe = MainActivity.predictScore(bitmap, true, activity);
            if (unsafe > 0.2f) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                        .setMessage(activity.getString(R.string.unsafe_p))
                        .setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertBuilder.show();
                return false;
            }
            bitmap = RegisterActivity.cropToSquare(bitmap);

            // Both the gallery copy and the camera capture have just written this exact path.
            // file.length therefore measures the incoming image before this method overwrites it.
            File file = new File(activity.getExternalFilesDir(null) + File.separator + "randomchat" + "/h", pic_name);
            // The size is taken in whole KiB by integer division. A 3,000,000-byte file gives
            // 2929, which is over 2500, so the file is deleted and the too-big dialog is shown. A
            // 2,400,000-byte file gives 2343 and is saved.
            int file_size = Integer.parseInt(String.valueOf(file.length() / 1024));
            if (file_size > 2500) {
                saved = false;
                if (file.exists()) {
                    file.delete();
                }
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogDirectionRight)
                        .setMessage(activity.getString(R.string.pic_too_big))
                        .setNegativeButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                alertBuilder.show();
            } else {

                // Replaces the source with the cropped, oriented bitmap at JPEG quality 90. This
                // is the file the preview shows and the sign-up upload sends.
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (Exception ignored) {
            // Any exception, such as a failed decode, a missing file or a write error, turns into
            // false with no dialog.
            saved = false;
        }
        return saved;
    }


    /**
     * Reaches the photo picker in one of two ways. It opens directly when no request is needed or
     * the permission is already held; otherwise it opens later through case 1 of
     * onRequestPermissionsResult once the permission is granted.
     */
    private void checkStoragePermission() {
        // From Android 13 on the permission is never granted; the photo goes to the app's own
        // folder, which needs none, so it isn't asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                // Request code 1 ties the answer to case 1 of onRequestPermissionsResult. Both
                // branches make the same request, so the rationale check changes nothing visible.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        } else {
            showPhotoPicker();
        }


    }

    /**
     * Refreshes the current page's widgets from the activity fields. It is called after every page
     * move, after the age and orientation dialogs, and at the end of each instantiateItem, so it
     * must be safe to call often. The toolbar is hidden and the navigator shown first; only page 0
     * reverses that, so its Continue button is the only way off the first page.
     */
    private void updateCurrentScreen() {
        int screenIndex = viewPager.getCurrentItem();

        // Called before the switch, so the status bar colour follows every page change, including
        // those made by the error handling in submitRegistration.
        setStatusBarColorForPage(RegisterActivity.this, screenIndex);

        toolbar.setVisibility(View.GONE);
        navigatorLayout.setVisibility(RelativeLayout.VISIBLE);

        switch (screenIndex) {
            case 0:
                toolbar.setVisibility(View.VISIBLE);
                navigatorLayout.setVisibility(RelativeLayout.GONE);

                // Presetting data, if any
                if (username.length() != 0) {

                    usernameEdit.setText(username);
                }
                if (fullname.length() != 0) {

                    fullnameEdit.setText(fullname);
                }
                if (password.length() != 0) {

                    passwordEdit.setText(password);
                }
                if (email.length() != 0) {

                    emailEdit.setText(email);
                }

                if (phone.length() != 0) {

                    phoneEdit.setText(phone);
                }
                referrerEdit.setText(referrer);


                // hiding facebook widget, if disabled in feature flags
                if (!Constants.falseValue) {
                    facebookAuthContainer.setVisibility(View.GONE);
                    facebookLoginButton.setVisibility(View.GONE);

                } else {
                    // not connected
                    if (facebookId.length() == 0) {
                        facebookAuthContainer.setVisibility(View.GONE);
                        facebookLoginButton.setVisibility(View.VISIBLE);
                    } else {
                        facebookAuthContainer.setVisibility(View.VISIBLE);
                        facebookLoginButton.setVisibility(View.GONE);
                    }
                }

                break;
            case 2:
                if (age != 0) {

                    // The empty-string concatenation turns the number into text, so an age of 25
                    // shows as "25" on the button.
                    chooseAgeButton.setText("" + age);
                } else {

                    chooseAgeButton.setText(getString(R.string.action_choose_age));
                }
                break;
            case 3:
                // Re-checks the right radio after the page is inflated again. With gender at -1,
                // neither radio is checked and the method returns early.
                if (gender == 0) {
                    maleRadio.setChecked(true);
                } else if (gender == 1) {
                    femaleRadio.setChecked(true);
                } else {
                    return;
                }
                break;
            case 4:
                // Both permissions must be held for the button to be disabled and show the success
                // text. Holding only one of them leaves the button enabled so that the request can
                // be made again.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {


                    grantLocationButton.setEnabled(false);
                    grantLocationButton.setText(getString(R.string.action_grant_access_success));
                } else {

                    grantLocationButton.setEnabled(true);
                    grantLocationButton.setText(getString(R.string.action_grant_access));

                }
                break;
        }
    }


    /**
     * Runs after the Facebook login button succeeds. It asks the Graph API for the user's own
     * profile and copies the id and name, plus the email when the response has one, into the
     * fields. It then always logs the SDK session out. A non-empty id leads to signInWithFacebook,
     * which keeps the progress showing and dismisses it itself; otherwise the progress is
     * dismissed here.
     */
    private void fetchFacebookProfile(AccessToken accessToken) {
        showProgress();
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject object,
                            GraphResponse response) {
                        try {
                            try {
                                if (object.has("id")) {
                                    facebookId = object.getString("id");
                                }
                                if (object.has("name")) {
                                    fullname = object.getString("name");
                                }
                                if (object.has("email")) {
                                    email = object.getString("email");
                                }

                            } catch (final JSONException e) {
                            }
                        } finally {
                            // The session is dropped once the fields have been read, so only
                            // facebookId is carried into the sign-in and sign-up requests.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            if (!facebookId.equals("")) {
                                signInWithFacebook();
                            } else {
                                dismissProgress();
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only id and name are requested, so email is filled only if the response happens to
        // include it.
        parameters.putString("fields", "id, name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Writes the bitmap as JPEG quality 90 into randomchat/h under the app's external files
     * folder, creating the folder first. The returned path is built the same way whatever the
     * outcome of the write. A missing-file error shows a toast; any other IO error is only logged.
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap, String pic_name) {
        File path = null;

        path = new File(context.getExternalFilesDir(null) + File.separator + "randomchat" + "/h");
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(path, pic_name);
        try {
            FileOutputStream fos = new FileOutputStream(file);


            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Error occured. Please try again later.",
                    Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return context.getExternalFilesDir(null) + File.separator + "randomchat" + "/h" + File.separator + pic_name;
    }


    /**
     * EasyPermissions calls this method again once every permission of request 122 is granted, so
     * one method serves as both the request and the follow-up.
     */
    @AfterPermissionGranted(122)
    private void getPhoneNumber() {

        String perm[] = {Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perm)) {
            TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String phoneNumber = telephonyManager.getLine1Number();

        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(
                    this,
                    getString(R.string.register_need_permissions),
                    122,
                    perm);
        }

    }

    /**
     * Rebuilds every marker on each call rather than recolouring the old ones: all dots are drawn
     * grey_90, then the dot at position turns white. position must be below layoutIds.length, or
     * the index throws.
     */
    private void updatePageMarkers(int position) {
        markerViews = new TextView[layoutIds.length];

        markersLayout.removeAllViews();

        for (int i = 0; i < markerViews.length; i++) {
            markerViews[i] = new TextView(this);
            // The HTML entity renders as a bullet dot, and the text size of 35 makes it large
            // enough to act as a page marker.
            markerViews[i].setText(Html.fromHtml("&#8226;"));
            markerViews[i].setTextSize(35);
            markerViews[i].setTextColor(getResources().getColor(R.color.grey_90));
            markersLayout.addView(markerViews[i]);
        }

        if (markerViews.length > 0)
            markerViews[position].setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Shrinks the view to 80% about its centre over 175 ms at a linear rate. fillAfter is not set,
     * so the view snaps back to full size, giving a short pulse when Next is refused.
     */
    private void shakeView(ImageView imageView) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1f, 0.8f,
                1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(175);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(scaleAnimation);
    }

    /**
     * Lists ages 18 through 100, which is 83 entries because the loop stops before 101. The tapped
     * position maps back by adding 18, so position 0 gives 18 and position 82 gives 100.
     * updateCurrentScreen then puts the number on the button.
     */
    private void showAgePicker() {
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
        final ArrayAdapter<String> agesList = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        for (int i = 18; i < 101; ++i) {
            agesList.add(Integer.toString(i));
        }
        alertBuilder.setTitle(getText(R.string.register_screen_3_title));

        alertBuilder.setAdapter(agesList, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                age = 18 + which;
                updateCurrentScreen();
            }
        });

        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Set to this in onCreate. The photo paths, the static helpers and the request callbacks all
     * read it, so anything that uses it must run after onCreate.
     */
    Activity activity;

    private void showPhotoPicker() {
        androidx.appcompat.app.AlertDialog.Builder builderSingle = new androidx.appcompat.app.AlertDialog.Builder(this);
        final ArrayAdapter<String> pickList = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        pickList.add(getString(R.string.action_gallery));


        builderSingle.setAdapter(pickList, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which != 0) {
                    try {
                        // The capture is written through a FileProvider uri for
                        // randomchat/h/photo.jpg, the same file the gallery path fills, and the
                        // result arrives as request 21. The folder is created first because the
                        // provider needs an existing parent directory.
                        File path = new File(activity.getExternalFilesDir(null), "randomchat/h");
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        File file = new File(path, "photo.jpg");
                        cameraUri = FileProvider.getUriForFile(RegisterActivity.this,
                                "ir.s95.randomchat.provider", file);

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, 21);
                    } catch (Exception e) {
                        Toast.makeText(RegisterActivity.this, "Error occured. Please try again later.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The gallery pick arrives as request 20, where its uri is copied into the app
                    // folder.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(Intent.createChooser(intent,
                            getText(R.string.label_select_img)), 20);
                }
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builderSingle.create();
        // Only the gallery entry is added above, so the count is 1. The dialog is then skipped and
        // the gallery chooser opens directly with request 20.
        if (pickList.getCount() > 1) {
            dialog.show();
        } else {
            startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    getText(R.string.label_select_img)), 20);
        }
    }

    /**
     * Offers four orientation labels and stores the tapped position in sexOrientation, which is
     * sent as sex_orientation; Cancel leaves the previous value.
     */
    private void showOrientationPicker() {
        androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        final ArrayAdapter<String> orientationList = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1);
        orientationList.add(getString(R.string.sex_orientation_1));
        orientationList.add(getString(R.string.sex_orientation_2));

        orientationList.add(getString(R.string.sex_orientation_3));
        orientationList.add(getString(R.string.sex_orientation_4));

        alertBuilder.setTitle(getText(R.string.action_choose_sex_orientation));

        alertBuilder.setAdapter(orientationList, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Values start at 1 (0: none chosen), list positions at 0
                sexOrientation = which + 1;
                updateCurrentScreen();
            }
        });

        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }


    /**
     * Ends the wizard. It saves the username, dismisses the progress and starts MainActivity with
     * NEW_TASK and CLEAR_TASK, which empties the task's back stack so Back cannot return here. It
     * is reached both from the Facebook sign-in listener and from every outcome of the photo
     * upload.
     */
    private void finishRegistration() {
        saveCredentials(activity, usernameEdit.getText().toString(), passwordEdit.getText().toString());
        dismissProgress();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Requests both location permissions under code 3, but only when neither one is granted; if
     * either is already held it does nothing. The rationale branch and the plain branch make the
     * same request.
     */
    private void requestLocationPermission() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {




                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        3);
            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                        3);
            }
        }
    }

    /**
     * Uses the focused view's window token. When nothing has focus there is no token to pass, so
     * the keyboard is left as it is.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * Dispatches on the request code: 20 is a gallery pick, 21 a camera capture and 10001 a return
     * from the app settings screen. callbackManager sees every result first, so Facebook login
     * results are delivered whatever the code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20 && resultCode == RESULT_OK && data != null) {
            pickedUri = data.getData();
            // The picked content is decoded and saved again as photo.jpg in the app folder, so the
            // rest of the pipeline always works on a plain file path. copyUriToFile returns null
            // when the uri has no authority or the content does not decode.
            photoPath = copyUriToFile(this, pickedUri, "photo.jpg");
            try {
                boolean photoSaved = RegisterActivity.processAndSaveProfilePhoto(this, photoPath, "photo.jpg");
                if (photoSaved) {
                    photoPath = activity.getExternalFilesDir(null) + File.separator + "randomchat" + "/h" + File.separator + "photo.jpg";
                    // Setting null first forces a reload. The uri of the rewritten file equals the
                    // one already shown, and ImageView keeps its old drawable when given an equal
                    // uri.
                    photoImage.setImageURI(null);
                    photoImage.setImageURI(FileProvider.getUriForFile(this,
                            "ir.s95.randomchat.provider", new File(photoPath)));
                } else {
                    photoImage.setImageURI(null);
                    photoImage.setImageResource(R.drawable.profile_default_photo);
                    photoPath = "";
                }
            } catch (Exception e) {
                photoPath = "";
            }


        } else if (requestCode == 21 && resultCode == RESULT_OK) {
            try {
                photoPath = activity.getExternalFilesDir(null) + File.separator + "randomchat" + "/h" + File.separator + "photo.jpg";
                boolean photoSaved = RegisterActivity.processAndSaveProfilePhoto(this, photoPath, "photo.jpg");
                if (photoSaved) {
                    photoImage.setImageURI(null);
                    photoImage.setImageURI(FileProvider.getUriForFile(this, "ir.s95.randomchat.provider", new File(photoPath)));
                } else {
                    photoImage.setImageURI(null);
                    photoImage.setImageResource(R.drawable.profile_default_photo);
                    photoPath = "";
                }
            } catch (Exception e) {
                photoPath = "";
            }
        } else if (requestCode == 10001) {
            // Coming back from the settings screen refreshes the grant button, but only while the
            // pager stands on position 4.
            if (viewPager.getCurrentItem() == 4) {
                updateCurrentScreen();
            }
        }
    }


    /**
     * preScale with -1 mirrors that axis; the second argument set to true mirrors top and bottom.
     * A new, filtered bitmap of the same size is returned.
     */
    public static Bitmap flipBitmap(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Returns null when the uri has no authority, when opening the stream fails, or when the
     * content does not decode as a bitmap. Otherwise it returns the path from saveBitmapToCache.
     * The input is decoded at full size with no sampling.
     */
    public static String copyUriToFile(Context context, Uri selectedFile, String pic_name) {
        InputStream inputStream = null;
        String filePath = null;
        String authority = selectedFile.getAuthority();
        Bitmap bitmap = null;
        if (authority != null) {
            try {
                inputStream = context.getContentResolver()
                        .openInputStream(selectedFile);

                bitmap = BitmapFactory.decodeStream(inputStream);
                if (bitmap != null) filePath = saveBitmapToCache(context, bitmap, pic_name);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * One Handler is shared by the username, email and phone watchers. Each call to
     * removeCallbacksAndMessages(null) clears every pending runnable, so typing in one field
     * cancels a check still waiting for another field.
     */
    Handler handler = new Handler();


    /**
     * Sends the sign-up form and uploads the chosen profile photo on success.
     */
    public void submitRegistration() {
        RegistrationEvents.onSignUp();
        showProgress();

        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/account.signUp",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // When App accepts the response as authorized, the account exists and the
                        // photo upload starts. The upload never blocks the flow: failure, success
                        // and any exception while building the request all end in
                        // finishRegistration.
                        if (App.getInstance().authorize(response)) {
                            File file = new File(activity.getExternalFilesDir(null) + File.separator + "randomchat" + "/h", "photo.jpg");

                            OkHttpClient client = new OkHttpClient();
                            // Restricts the client to HTTP/1.1, so the upload is never negotiated
                            // as HTTP/2.
                            client.setProtocols(Arrays.asList(Protocol.HTTP_1_1));


                            try {
                                // The multipart form carries photo.jpg under uploaded_file with
                                // its file name, along with the account id and access token read
                                // from App right after authorize, and imgType 0.
                                RequestBody requestBody = new MultipartBuilder().type(MultipartBuilder.FORM)
                                        .addFormDataPart("uploaded_file", file.getName(), RequestBody.create(MediaType.parse("text/csv"), file))
                                        .addFormDataPart("accountId", Long.toString(App.getInstance().getAccountId()))
                                        .addFormDataPart("accessToken", App.getInstance().getAccessToken())
                                        .addFormDataPart("imgType", Integer.toString(0))
                                        .build();

                                com.squareup.okhttp.Request request = new com.squareup.okhttp.Request.Builder()
                                        .url("https://api.example/randomchat/api/v2/method/profile.uploadImg")
                                        .addHeader("Accept", "application/json;").post(requestBody).build();

                                client.newCall(request).enqueue(new Callback() {
                                    @Override
                                    public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                                        finishRegistration();
                                    }

                                    @Override
                                    public void onResponse(com.squareup.okhttp.Response response) {
                                        // The body can be read only once, so it is kept in a
                                        // string before parsing. A parse error is swallowed and
                                        // the finally block still finishes registration.
                                        String body = response.body().string();
                                        JSONObject reply = null;

                                        try {
                                            reply = new JSONObject(body);
                                            if (!reply.getBoolean("error") && reply.has("lowPhotoUrl")) {
                                                // A lowPhotoUrl longer than four characters is
                                                // appended to the photo base and stored; a shorter
                                                // value stores an empty url.
                                                App.getInstance().setPhotoUrl((reply.getString("lowPhotoUrl").length() > 4) ? "https://api.example/randomchat/photo/" + reply.getString("lowPhotoUrl") : "");

                                            }

                                        } catch (final Throwable e) {
                                        } finally {
                                            finishRegistration();
                                        }


                                    }
                                });

                            } catch (Exception e) {
                                finishRegistration();
                            }

                        } else {
                            // Failure path: the progress is dismissed and App's error code picks
                            // the message. Codes 300, 301 and 303 also return the pager to page 0,
                            // where the username, email and phone edits live.
                            dismissProgress();

                            switch (App.getInstance().getErrorCode()) {
                                case 300:
                                    viewPager.setCurrentItem(0);
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_login_taken), Toast.LENGTH_SHORT).show();
                                    break;
                                case 301:
                                    viewPager.setCurrentItem(0);
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_email_taken), Toast.LENGTH_SHORT).show();
                                    break;
                                case 303:
                                    viewPager.setCurrentItem(0);
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_phone_taken), Toast.LENGTH_SHORT).show();
                                    break;


                                case 19100:
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_client_id), Toast.LENGTH_SHORT).show();
                                    break;
                                case 19101:
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_client_secret), Toast.LENGTH_SHORT).show();
                                    viewPager.setCurrentItem(0);
                                    Toast.makeText(RegisterActivity.this, getString(R.string.error_login_taken), Toast.LENGTH_SHORT).show();
                                    break;
                                case 500:
                                    if (response.has("previus")) {
                                        try {
                                            // The message joins the first text, the previus value
                                            // and the second text, with "%d" replaced by the
                                            // relative time of possibleRecreate. The Copy button
                                            // puts the previus value on the clipboard. A missing
                                            // key is only logged, and then no dialog appears.
                                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(RegisterActivity.this, R.style.AlertDialogDirectionRight)
                                                    .setMessage(getString(R.string.label_multi_account_msg) + response.getString("previus") + "\n\n" + getString(R.string.label_multi_account_msg2).replace("%d", Conversation.formatRelativeTime(response.getLong("possibleRecreate"))))
                                                    .setPositiveButton(getString(R.string.action_copy), new DialogInterface.OnClickListener() {

                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {

                                                                copyToClipboard(response.getString("previus"));

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                            alertBuilder.show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(RegisterActivity.this, getString(R.string.label_multi_account_msg), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                        // Runs after both branches. Whenever the response has error true and a
                        // description, that text is shown as well, so a refused sign-up can show
                        // two messages.
                        try {
                            if (response.has("error") && response.has("error_description")) {
                                if (response.getBoolean("error")) {
                                    MainActivity.showToast(activity, response.getString("error_description"), Toast.LENGTH_LONG);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or parse failure only dismisses the progress. No message is
                        // shown, and the user stays on the last page with the fields intact.
                        dismissProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("username", username);
                params.put("fullname", fullname);
                params.put("password", password);
                params.put("photo", photo);
                params.put("email", email);
                // A value longer than three characters loses its first character, so 0123456 is
                // sent as 123456. Shorter values are sent as typed.
                params.put("phone", (phone.length() > 3) ? phone.substring(1) : phone);
                params.put("referrer", referrer);
                params.put("language", language);
                params.put("facebookId", facebookId);
                params.put("sex", Integer.toString(gender));
                params.put("age", Integer.toString(age));
                params.put("sex_orientation", Integer.toString(sexOrientation));
                // The key is only added when the id is longer than two characters, so the empty
                // string that getDeviceId returns on failure leaves it out.
                if (androidId.length() > 2) {
                    params.put("android_id", androidId);
                }


                params.put("clientId", "YOUR_CLIENT_ID");
                // GridUtils.hash runs twice: once on the username alone, and once on that result
                // followed by the literal suffix shown.
                params.put("hash", GridUtils.hash(GridUtils.hash(username) + "YOUR_CLIENT_SECRET"));
                params.put("appType", Integer.toString(2));
                params.put("fcm_regId", App.getInstance().getFcmRegId());


                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(submitRequest);
    }

    /**
     * On API 11 and above, the ClipData uses the same string as both its label and its text; older
     * versions use the text-only clipboard service. A confirmation toast follows either way.
     */
    public void copyToClipboard(String strToCopy) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(strToCopy, strToCopy);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) activity.getSystemService(CLIPBOARD_SERVICE);
            clipboard.setText(strToCopy);
        }
        Toast.makeText(activity, activity.getString(R.string.msg_copied_to_clipboard), Toast.LENGTH_SHORT).show();
    }

    /**
     * Signs in with the connected Facebook account, if one is bound to it.
     */
    public void signInWithFacebook() {


        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST,
                "https://api.example/randomchat/api/v2/method/account.signInByFacebook",
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // Account state 0 finishes registration; states 2 and 3 show the blocked
                        // and deactivated messages. Any other state only dismisses the progress
                        // and leaves the user on the form.
                        if (App.getInstance().authorize(response) ) {

                            if (App.getInstance().getAccountState()== 0){
                                finishRegistration();
                            }else if (App.getInstance().getAccountState()== 2){
                                Toast.makeText(RegisterActivity.this, getText(R.string.msg_account_blocked), Toast.LENGTH_SHORT).show();
                            }else if (App.getInstance().getAccountState()== 3){
                                Toast.makeText(RegisterActivity.this, getText(R.string.msg_account_deactivated), Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            // no account bound
                            if(!facebookId.equals("")) {
                                // Shows the connected container and refreshes page 0, so the user
                                // completes the form with facebookId kept; the sign-up request
                                // then sends it.
                                facebookLoginButton.setVisibility(View.GONE);
                                facebookAuthContainer.setVisibility(View.VISIBLE);
                                updateCurrentScreen();

                            }
                        }

                        // Dismisses the progress in every branch, including after
                        // finishRegistration has already dismissed it.
                        dismissProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgress();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The account is looked up by facebookId alone, and the language is always sent as
                // "en".
                params.put("facebookId", facebookId);
                params.put("clientId", "YOUR_CLIENT_ID");
                params.put("appType", Integer.toString(2));
                params.put("fcm_regId", App.getInstance().getFcmRegId());
                params.put("lang", "en");

                return params;
            }

        };
        App.getInstance().addToRequestQueue(submitRequest);
    }

    /**
     * Picks one colour resource per page index. A position outside 0 to 4 leaves color at 0, which
     * as ARGB is fully transparent. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
     * setStatusBarColor to take effect, and both exist only from Lollipop on.
     */
    public void setStatusBarColorForPage(final AppCompatActivity activity, int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            int color = 0;

            switch (position) {
                case 0:
                    color = getColorCompat(activity, R.color.statusBarColor);

                    break;
                case 1:
                    color = getColorCompat(activity, R.color.register_screen_2);
                    break;
                case 2:
                    color = getColorCompat(activity, R.color.register_screen_3);
                    break;
                case 3:
                    color = getColorCompat(activity, R.color.register_screen_4);
                    break;

                case 4:
                    color = getColorCompat(activity, R.color.register_screen_5);
                    break;

            }
            window.setStatusBarColor(color);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showPhotoPicker();
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // After a denial, a false rationale means the user chose not to be asked
                    // again. Only then is the snackbar offered, and it leads to the settings
                    // screen.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionSnackbar();
                    }
                }
                return;
            case 3:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The request listed COARSE before FINE, so grantResults[0] is the coarse
                    // result. FINE and an enabled GPS provider are both checked before the last
                    // known location is fetched.
                    boolean gpsEnabled = false;
                    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

                        fusedLocationClient.getLastLocation()
                                .addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<Location>() {
                                    @Override
                                    public void onComplete(Task<Location> task) {
                                        // The location arrives asynchronously and is stored only
                                        // when present. The button switches to its success state
                                        // at once, without waiting for it.
                                        if (task.isSuccessful() && task.getResult() != null) {
                                            // Task completed successfully
                                            lastLocation = task.getResult();
                                        }
                                    }
                                });
                    }
                    shakeView(hintImage);
                    grantLocationButton.setEnabled(false);
                    grantLocationButton.setText(getString(R.string.action_grant_access_success));
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    // Only a permanent denial of FINE shows the snackbar and re-enables the
                    // button; a plain denial leaves the button as it was.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationPermissionSnackbar();
                        grantLocationButton.setEnabled(true);
                        grantLocationButton.setText(getString(R.string.action_grant_access));
                    }

                }
                return;
        }
    }

    /**
     * The action opens the settings screen through openAppSettings, and the toast tells the user
     * which permission to turn on there.
     */
    public void showLocationPermissionSnackbar() {
        Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.label_no_location_permission), Snackbar.LENGTH_LONG)
                .setAction(getString((R.string.action_settings)), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(RegisterActivity.this, getString(R.string.label_grant_location_permission), Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }


    public void showStoragePermissionSnackbar() {
        Snackbar.make(findViewById(android.R.id.content),
                getString(R.string.label_no_storage_permission), Snackbar.LENGTH_LONG)
                .setAction(getString((R.string.action_settings)), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openAppSettings();
                        Toast.makeText(RegisterActivity.this, getString(R.string.label_grant_storage_permission), Toast.LENGTH_SHORT).show();

                    }
                }).show();
    }


    /**
     * Request code 10001 brings the user back through onActivityResult, which refreshes the grant
     * button on position 4.
     */
    public void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 10001);
    }

    /**
     * Pages are built from layoutIds. Each instantiateItem rebinds the activity's widget fields to
     * the newly inflated views, so after a page is destroyed and created again those fields point
     * at the newest copy. Every inflation ends with updateCurrentScreen.
     */
    public class RegisterPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) RegisterActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);

            switch (position) {
                case 0:
                    usernameEdit = (EditText) view.findViewById(R.id.username_edit);
                    fullnameEdit = (EditText) view.findViewById(R.id.fullname_edit);
                    passwordEdit = (EditText) view.findViewById(R.id.password_edit);
                    emailEdit = (EditText) view.findViewById(R.id.email_edit);
                    phoneEdit = (EditText) view.findViewById(R.id.phone_edit);
                    referrerEdit = (EditText) view.findViewById(R.id.referrer_edit);
                    // The edits are blanked here and refilled from the fields by the
                    // updateCurrentScreen call at the end of this method, so text typed before the
                    // page was destroyed survives only once it has been copied into the fields.
                    usernameEdit.setText("");
                    fullnameEdit.setText("");
                    passwordEdit.setText("");
                    emailEdit.setText("");
                    phoneEdit.setText("");
                    referrerEdit.setText("");
                    facebookAuthContainer = (LinearLayout) view.findViewById(R.id.facebook_auth_container);

                    facebookLoginButton = (LoginButton) view.findViewById(R.id.button_facebook_login);
                    // Only public_profile is requested, which is why fetchFacebookProfile asks for
                    // id and name.
                    facebookLoginButton.setReadPermissions("public_profile");
                    facebookLoginButton.registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    AccessToken accessToken = loginResult.getAccessToken();
                                    fetchFacebookProfile(accessToken);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError(FacebookException exception) {

                                }
                            }
                    );
                    regularAuthButton = (TextView) view.findViewById(R.id.button_regular_auth);
                    termsButton = (TextView) view.findViewById(R.id.button_terms);
                    continueButton = (Button) view.findViewById(R.id.button_continue);

                    continueButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            goToNextPage();
                        }
                    });
                    regularAuthButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            facebookId = ""; // reset and show form
                            updateCurrentScreen();
                        }
                    });
                    termsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                            intent.putExtra("url", "https://api.example/randomchat/api/v2/method/app.terms");
                            intent.putExtra("title", getText(R.string.signup_label_terms_and_policies));
                            startActivity(intent);
                        }
                    });

                    // username textWatcher
                    usernameEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {


                            // Debounces by 1500 ms: each keystroke cancels the pending check and
                            // schedules a new one, so the server is queried only after typing
                            // pauses.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // validateUsername also copies the edit into the username
                                    // field that getParams sends, and an invalid name never
                                    // reaches the server. A true error flag in the reply marks the
                                    // name as taken.
                                    if (App.getInstance().isConnected() && validateUsername()) {

                                        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST,
                                                "https://api.example/randomchat/api/v2/method/app.checkUsername",
                                                null,
                                                new Response.Listener<JSONObject>() {

                                                    @Override
                                                    public void onResponse(final JSONObject response) {
                                                        try {
                                                            // A reply without the error key throws
                                                            // JSONException, which is only logged, and the edit
                                                            // keeps whatever error it had.
                                                            if (response.getBoolean("error")) {
                                                                usernameEdit.setError(getString(R.string.error_login_taken));
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();

                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    }
                                                }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<String, String>();

                                                params.put("username", username);

                                                return params;
                                            }

                                        };
                                        App.getInstance().addToRequestQueue(submitRequest);
                                    }
                                }
                            }, 1500);


                        }
                    });

                    // full name textWatcher
                    fullnameEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            validateFullname();
                        }
                    });
                    // password textWatcher
                    passwordEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            validatePassword();
                        }
                    });

                        // email textWatcher
                    emailEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Email is checked only locally, with no server request. An
                                    // empty field clears the error because the address is
                                    // optional.
                                    if (emailEdit.getText().toString().length() > 0 && !GridUtils.isValidEmail(emailEdit.getText().toString())) {
                                        emailEdit.setError(getString(R.string.error_email));
                                    } else {
                                        emailEdit.setError(null);



                                    }}
                            }, 1500);
                        }
                    });

                    // phone textWatcher
                    phoneEdit.addTextChangedListener(new TextWatcher() {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Thanks to the short-circuit, the phone field is assigned
                                    // only while the device is connected. Only a number that
                                    // GridUtils.isValidPhone accepts is sent for the taken check.
                                    if (App.getInstance().isConnected() && GridUtils.isValidPhone(phone = phoneEdit.getText().toString())) {

                                        JsonObjectRequest submitRequest = new JsonObjectRequest(Request.Method.POST,
                                                "https://api.example/randomchat/api/v2/method/app.checkPhone",
                                                null,
                                                new Response.Listener<JSONObject>() {

                                                    @Override
                                                    public void onResponse(final JSONObject response) {
                                                        try {
                                                            if (response.getBoolean("error")) {
                                                                phoneEdit.setError(getString(R.string.error_phone_taken));
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();

                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                    }
                                                }) {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> params = new HashMap<String, String>();

                                                params.put("phone", phone);

                                                return params;
                                            }

                                        };
                                        App.getInstance().addToRequestQueue(submitRequest);
                                    }
                                }
                            }, 1500);

                        }
                    });
                    break;
                case 1:


                    photoImage = (CircularImageView) view.findViewById(R.id.photo_image);
                    // Restores the preview after recreation or re-inflation from the saved path.
                    // An empty path leaves the layout's default image.
                    if (photoPath != null && photoPath.length() > 0) {
                        photoImage.setImageURI(FileProvider.getUriForFile(RegisterActivity.this, "ir.s95.randomchat.provider", new File(photoPath)));
                    }


                    choosePhotoButton = (Button) view.findViewById(R.id.button_choose_photo);
                    photoImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Tapping the photo asks for storage permission where needed, and
                            // opens the picker either directly or after the grant.
                            checkStoragePermission();
                        }
                    });
                    break;
                case 2:
                    // hintImage is shared by the age, gender and location pages, and holds the
                    // image of whichever of them was inflated last.
                    hintImage = (ImageView) view.findViewById(R.id.age_image);
                    chooseAgeButton = (Button) view.findViewById(R.id.button_choose_age);
                    chooseAgeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showAgePicker();
                        }
                    });

                    break;
                case 3:
                    hintImage = (ImageView) view.findViewById(R.id.image);
                    maleRadio = (RadioButton) view.findViewById(R.id.radio_male);
                    maleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            // Each listener tests its own radio instead of isChecked, so the
                            // uncheck event of the other radio never changes gender.
                            if (maleRadio.isChecked()) {
                                gender = 0;

                            }
                        }
                    });
                    femaleRadio = (RadioButton) view.findViewById(R.id.radio_female);
                    femaleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (femaleRadio.isChecked()) {
                                gender = 1;

                            }
                        }
                    });

                    chooseOrientationButton = (Button) view.findViewById(R.id.button_choose_sexual_orientation);
                    chooseOrientationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOrientationPicker();
                        }
                    });
                    break;
                case 4:
                    hintImage = (ImageView) view.findViewById(R.id.image);
                    grantLocationButton = (Button) view.findViewById(R.id.button_grant_location_permission);
                    grantLocationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestLocationPermission();
                        }
                    });
                    break;
            }

            updateCurrentScreen();
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Rebuilds the markers, shows Finish only at the last index of layoutIds, and sets the
        // status bar colour for positions 0 to 4.
        public void onPageSelected(int position) {
            updatePageMarkers(position);


            String nextButtonText;
            if (position == (layoutIds.length - 1)) {
                // changing nextButtonText text to finish on last element
                nextButtonText = getString(R.string.action_finish);
            } else {
                nextButtonText = getString(R.string.action_next);
            }
            nextButton.setText(nextButtonText);
            switch (position){
                case 0:
                    setStatusBarColorForPage(RegisterActivity.this,0);

                    break;
                case 1:
                    setStatusBarColorForPage(RegisterActivity.this,1);
                    break;
                case 2:
                    setStatusBarColorForPage(RegisterActivity.this,2);
                    break;
                case 3:
                    setStatusBarColorForPage(RegisterActivity.this,3);
                    break;
                case 4:
                    setStatusBarColorForPage(RegisterActivity.this,4);
                    break;

            }
        }

        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Filled at the end of onCreate by getDeviceId and sent with the sign-up request only when
     * longer than two characters.
     */
    String androidId = "";

    /**
     * Prefers the secure ANDROID_ID. Without a usable one, and with READ_PHONE_STATE granted, it
     * derives a UUID from hash codes of the id, the device id and the SIM serial. Any exception
     * gives an empty string.
     */
    public static String getDeviceId(final Activity ctx) {
        try {

            String androidId = Settings.Secure.getString(ctx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // Accepted only when longer than ten characters and not the literal string shown; any
            // other value falls through to the telephony branch.
            if (!androidId.equals("android_id") && androidId.length() > 10) {
                return androidId;
            }
            if (EasyPermissions.hasPermissions(ctx, Manifest.permission.READ_PHONE_STATE)) {
                TelephonyManager telephonyManager = (TelephonyManager) ctx.getBaseContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                String tmDevice, tmSerial;

                // Concatenating with an empty string turns a null value into the text "null", so
                // hashCode below never sees null.
                tmDevice = "" + telephonyManager.getDeviceId();
                tmSerial = "" + telephonyManager.getSimSerialNumber();

                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                String uuid = deviceUuid.toString();
                // UUID.toString always has 36 characters, so this check passes whenever the UUID
                // is built.
                if (!uuid.equals("android_id") && uuid.length() > 10) {
                    return uuid;
                }
            }
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops any Facebook session left from an earlier run, so a login here always starts from
        // no token.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        // Must exist before the adapter inflates page 0, where the login button registers its
        // callback with it.
        callbackManager = CallbackManager.Factory.create();

        String fbId = getIntent().getStringExtra("facebookId");

        if (fbId != null) {
            facebookId = fbId;
        } else {
            // not logged in
            facebookId = "";
        }
        setContentView(R.layout.activity_register);

        activity = this;

        // Restores what onSaveInstanceState wrote. The phone field is not among the saved values,
        // so it starts empty again.
        if (savedInstanceState != null) {
            age = savedInstanceState.getInt("age");
            gender = savedInstanceState.getInt("gender");
            sexOrientation = savedInstanceState.getInt("sex_orientation");
            username = savedInstanceState.getString("username");
            password = savedInstanceState.getString("password");
            email = savedInstanceState.getString("email");
            fullname = savedInstanceState.getString("fullname");
            referrer = savedInstanceState.getString("referrer");
            facebookId = savedInstanceState.getString("facebook_id");

            photoPath = savedInstanceState.getString("selectedPhotoImg");
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        markersLayout = (LinearLayout) findViewById(R.id.layout_markers);
        navigatorLayout = (RelativeLayout) findViewById(R.id.navigator_layout);
        navigatorLayout.setVisibility(RelativeLayout.GONE);
        backButton = (Button) findViewById(R.id.button_back);
        nextButton = (Button) findViewById(R.id.button_next);

        // Four layouts, so positions run 0 to 3, and position 3 is the last one, where Next reads
        // Finish.
        layoutIds = new int[]{
                R.layout.register_screen_1,
                R.layout.register_screen_2,
                R.layout.register_screen_3,
                R.layout.register_screen_4};

        updatePageMarkers(0);

        pagerAdapter = new RegisterPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // While the fake drag is active, ViewPager absorbs touch swipes, so pages change only
        // through setCurrentItem from the buttons.
        viewPager.beginFakeDrag();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bound check is needed: the navigator holding this button is hidden on page 0,
                // and setCurrentItem clamps an index below 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                updateCurrentScreen();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages before the last advance one step after their own check; the last page runs
                // the final checks and submits instead.
                int current = viewPager.getCurrentItem();
                if (current < layoutIds.length - 1) {

                    switch (current){
                        //go to next
                        case 0:
                            viewPager.setCurrentItem(current + 1);
                            break;
                        case 1:
                            // The photo is required unless the character at index 10 of
                            // App.buildFlags is "d".
                            String photoFlag = App.buildFlags.charAt(10)+"";
                            if (photoPath.length() == 0 && !photoFlag.equals("d")){
                                Toast.makeText(RegisterActivity.this, getString(R.string.register_screen_2_msg), Toast.LENGTH_SHORT).show();
                                shakeView(photoImage);
                            }else {

                                viewPager.setCurrentItem(current + 1);
                            }
                            break;
                        case 2:

                            // Any age the dialog offers is at least 18, so this only refuses the
                            // unset value 0.
                            if (age > 17) {

                                viewPager.setCurrentItem(current + 1);
                            }else {
                                Toast.makeText(RegisterActivity.this, getString(R.string.register_screen_3_msg), Toast.LENGTH_SHORT).show();
                                shakeView(hintImage);
                            }
                            break;
                        case 3:
                            viewPager.setCurrentItem(current + 1);
                            break;

                    }

                    updateCurrentScreen();
                } else {
                    // Final gate: gender must be set, and the first edit that still has an error
                    // is reported by its own message. Only when none has one is the form
                    // submitted.
                    if (gender < 0){
                        Toast.makeText(RegisterActivity.this, getString(R.string.register_screen_4_msg), Toast.LENGTH_SHORT).show();
                        shakeView(hintImage);
                    }else {
                        if (usernameEdit.getError() != null){
                            Toast.makeText(RegisterActivity.this, usernameEdit.getError().toString(), Toast.LENGTH_SHORT).show();
                        }else
                        if (fullnameEdit.getError() != null){
                            Toast.makeText(RegisterActivity.this, fullnameEdit.getError().toString(), Toast.LENGTH_SHORT).show();

                        } else
                        if (passwordEdit.getError() != null){
                            Toast.makeText(RegisterActivity.this, passwordEdit.getError().toString(), Toast.LENGTH_SHORT).show();

                        } else
                        if (phoneEdit.getError() != null){
                            Toast.makeText(RegisterActivity.this, phoneEdit.getError().toString(), Toast.LENGTH_SHORT).show();

                        }else
                            submitRegistration();
                    }

                }
            }
        });

        androidId = getDeviceId(activity);


    }


    /**
     * Back closes the whole wizard rather than stepping back one page.
     */
    @Override
    public void onBackPressed() {

        finish();
    }

    /**
     * The toolbar's home arrow, shown only on page 0, also closes the wizard.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish activity on navigation click
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Saves the values onCreate restores; phone is left out, while the photo path and facebookId
     * are kept.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("age", age);
        outState.putInt("gender", gender);
        outState.putInt("sex_orientation", sexOrientation);
        outState.putString("username", username);
        outState.putString("password", password);
        outState.putString("email", email);
        outState.putString("fullname", fullname);
        outState.putString("referrer", referrer);
        outState.putString("facebook_id", facebookId);

        outState.putString("selectedPhotoImg", photoPath);
    }

    /**
     * Context.getColor exists from API 23 on; older versions read the colour through Resources.
     */
    public int getColorCompat(Context context, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(color);
        } else {
            return context.getResources().getColor(color);
        }
    }

    /**
     * Copies the edit into username, then checks, in order: empty, shorter than 5 characters, and
     * the GridUtils format. Each outcome sets or clears the edit's error, which the Finish check
     * reads later.
     */
    public Boolean validateUsername() {
        username = usernameEdit.getText().toString();
        GridUtils validator = new GridUtils(this);
        if (username.length() == 0) {
            usernameEdit.setError(getString(R.string.error_field_empty));
            return false;

        } else if (username.length() < 5) {
            usernameEdit.setError(getString(R.string.error_small_username));
            return false;

        } else if (!validator.isValidUsername(username)) {
            usernameEdit.setError(getString(R.string.error_wrong_format));
            return false;
        } else {
            usernameEdit.setError(null);
            return true;
        }

    }

    /**
     * Same pattern as the username check, with a minimum of 8 characters and
     * GridUtils.isValidPassword as the format rule.
     */
    public Boolean validatePassword() {
        password = passwordEdit.getText().toString();
        GridUtils validator = new GridUtils(this);
        if (password.length() == 0) {
            passwordEdit.setError(getString(R.string.error_field_empty));
            return false;


        } else if (password.length() < 8) {
            passwordEdit.setError(getString(R.string.error_small_password));
            return false;

        } else if (!validator.isValidPassword(password)) {
            passwordEdit.setError(getString(R.string.error_wrong_format));
            return false;
        } else {
            passwordEdit.setError(null);
            return true;
        }


    }

    /**
     * Only presence and a minimum of 2 characters are checked. It runs on every keystroke, so the
     * error clears as soon as the name is long enough.
     */
    public Boolean validateFullname() {
        fullname = fullnameEdit.getText().toString();

        if (fullname.length() == 0) {
            fullnameEdit.setError(getString(R.string.error_field_empty));
            return false;

        } else if (fullname.length() < 2) {
            fullnameEdit.setError(getString(R.string.error_small_fullname));
            return false;

        } else {
            fullnameEdit.setError(null);
            return true;
        }

    }


    /**
     * Copies all six edits into the fields, then stops at the first failed check, so at most one
     * edit gets a new error. The hate-speech test runs before the length checks. Email is
     * optional, and phone and referrer are copied without checks. For the username "abc", the hate
     * test passes, then the length 3 < 5 sets error_small_username.
     */
    public Boolean validateForm() {
        username = usernameEdit.getText().toString();
        fullname = fullnameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        email = emailEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        referrer = referrerEdit.getText().toString();
        Boolean valid = false;

        GridUtils validator = new GridUtils(this);

        if (username.length() == 0) {
            usernameEdit.setError(getString(R.string.error_field_empty));
            valid = false;


        } else if (MessageTranslator.isHateSpeech(usernameEdit.getText().toString(), getText(R.string.placeholder_login).toString(), RegisterActivity.this)) {
            usernameEdit.setError(getText(R.string.is_hate_speech).toString().replace("www", getText(R.string.placeholder_login).toString()));
            valid = false;


        } else if (username.length() < 5) {
            usernameEdit.setError(getString(R.string.error_small_username));
            valid = false;
        } else if (!validator.isValidUsername(username)) {
            usernameEdit.setError(getString(R.string.error_wrong_format));
            valid = false;
        } else if (MessageTranslator.isHateSpeech(fullnameEdit.getText().toString(), getText(R.string.placeholder_fullname).toString(), RegisterActivity.this)) {
            fullnameEdit.setError(getText(R.string.is_hate_speech).toString().replace("www", getText(R.string.placeholder_fullname).toString()));
            valid = false;


        } else if (fullname.length() == 0) {
            fullnameEdit.setError(getString(R.string.error_field_empty));
            valid = false;


        } else if (fullname.length() < 2) {
            fullnameEdit.setError(getString(R.string.error_small_fullname));
            valid = false;
        } else if (password.length() == 0) {
            passwordEdit.setError(getString(R.string.error_field_empty));
            valid = false;
        } else if (password.length() < 8) {
            passwordEdit.setError(getString(R.string.error_small_password));
            valid = false;

        } else if (!validator.isValidPassword(password)) {
            passwordEdit.setError(getString(R.string.error_wrong_format));
            valid = false;

        } else if (email.length() > 0 && !validator.isValidEmail(email)) {
            emailEdit.setError(getString(R.string.error_email));
            valid = false;
        } else {
            valid = true;
        }

        if (valid) {
            return true;
        } else {
            return false;
        }
    }

}
