/*
 * Main screen after sign-in. It reads every project under PROJECTS, keeps those where the
 * signed-in user's stored USER_EMAILDOT value is party1 or party2, and inflates one row per
 * project into ntcontainer. A tap on a row routes by status and role to Attest, the edit sheet or
 * ViewDoc. The static dialog_manage and dialog_delete write or remove project nodes and then
 * restart Home, so the list is rebuilt from scratch. On start the screen also asks Play for an
 * immediate update, whose result returns to onActivityResult under request code 7, and for an
 * in-app review.
 */
package com.evvania.sign.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.evvania.sign.Models.ProjectModel;
import com.evvania.sign.R;

import java.util.ArrayList;
import java.util.List;

public class Home extends MainActivity {
    /**
     * Static so that the anonymous listener inside the static dialog_manage can assign it, since a
     * captured local must be effectively final. It is reset to false on each submit.
     */
    static boolean updatable;
    /**
     * Filled once by the PROJECTS read in onCreate. Projects_Filler reads it by index, and so do
     * the row click handlers later.
     */
    List<ProjectModel> All_Projects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neo));

        Google_InAppUpdate();
        Google_InAppRatings();

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 5);


        tv(R.id.name).setText(getShared(USER_NAME));

        // Glide shows the launcher icon while the USER_DP image loads and if that load fails.
        Glide.with(this).load(getShared(USER_DP)).error(R.drawable.ic_launcher).placeholder(R.drawable.ic_launcher).centerCrop().into(imv(R.id.dp));

        findViewById(R.id.create).setOnClickListener(view -> dialog_manage(Home.this, null));
        findViewById(R.id.menu).setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(getApplicationContext(), findViewById(R.id.menu));
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_items, popup.getMenu());
            // Items 1 and 2 open the URLs stored under "comp_developer" and "comp_website". Item 3
            // opens PLAY_REFER_LINK. Item 4 calls MainActivity.removeAll and then restarts at
            // AuthSplash.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.nav_1:
                        gotoUrl(getApplicationContext(), getShared("comp_developer"));
                        return true;
                    case R.id.nav_2:
                        gotoUrl(getApplicationContext(), getShared("comp_website"));
                        return true;
                    case R.id.nav_3:
                        gotoUrl(getApplicationContext(), PLAY_REFER_LINK);
                        return true;
                    case R.id.nav_4:
                        MainActivity.removeAll();
                        startActivityFade(AuthSplash.class);
                        return true;
                    default:
                        return true;
                }
            });
            popup.show();
        });

        FirebaseAppHome.child(PROJECTS).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                for (final DataSnapshot pnode : snapshot.getChildren()) {
                    // A project is kept when either party field equals the value stored under
                    // USER_EMAILDOT. The node key becomes the project name.
                    if (pnode.child("party1").getValue().equals(getShared(USER_EMAILDOT)) || pnode.child("party2").getValue().equals(getShared(USER_EMAILDOT))) {
                        ProjectModel model = new ProjectModel();
                        model.setName(pnode.getKey());
                        model.setParty1(pnode.child("party1").getValue().toString());
                        model.setParty2(pnode.child("party2").getValue().toString());
                        model.setStatus(pnode.child("status").getValue().toString());
                        // "time" was stored after passing through genDateEncDec, so the same
                        // function is applied again on read before firebase_date formats it for
                        // display.
                        model.setTime(firebase_date(genDateEncDec(pnode.child("time").getValue().toString())));
                        All_Projects.add(model);
                    }
                }
                // Rows are built only after the whole snapshot has been scanned, once per activity
                // instance. Edits restart Home rather than updating this list.
                Projects_Filler();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    void Projects_Filler() {
        // An exception on any row ends the loop silently, and the rows added before it stay in
        // place.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ntcontainer = findViewById(R.id.ntcontainer);
            for (int i = 0; i < All_Projects.size(); i++) {
                View view_project = inflater.inflate(R.layout.row_c_projects, null);
                ((TextView) view_project.findViewById(R.id.title)).setText(All_Projects.get(i).getName());
                ((TextView) view_project.findViewById(R.id.time)).setText(All_Projects.get(i).getTime());
                ((TextView) view_project.findViewById(R.id.status)).setText(All_Projects.get(i).getStatus());
                // Only "Attested" gets the green tint; other statuses keep the layout's default
                // background.
                if (All_Projects.get(i).getStatus().equals("Attested")) {
                    ((TextView) view_project.findViewById(R.id.status)).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_500)));
                }
                // A copy of the loop index for the lambda, which can only capture effectively
                // final locals.
                int finalI = i;
                view_project.findViewById(R.id.layout).setOnClickListener(view -> {
                    // The tapped project is saved as JSON under DISPLAYING_PROJECT before routing,
                    // so the next screen can read it.
                    putShared(DISPLAYING_PROJECT, gson.toJson(All_Projects.get(finalI)));
                    // Routing works as follows. A Created project where the user is party2 opens
                    // Attest, and a Created project where the user is party1 opens the edit sheet.
                    // An Attested project opens ViewDoc, and any other case does nothing. If the
                    // user is both parties, the party2 branch wins because it is tested first.
                    if (All_Projects.get(finalI).getStatus().equals("Created") && All_Projects.get(finalI).getParty2().equals(getShared(USER_EMAILDOT))) {
                        startActivityFade(Attest.class);
                    } else if (All_Projects.get(finalI).getStatus().equals("Created") && All_Projects.get(finalI).getParty1().equals(getShared(USER_EMAILDOT))) {
                        dialog_manage(this, All_Projects.get(finalI));
                    } else if (All_Projects.get(finalI).getStatus().equals("Attested")) {
                        startActivityFade(ViewDoc.class);
                    }
                });
                ntcontainer.addView(view_project);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * A null projectModel opens the sheet in create mode, with the heading "New Project" and the
     * delete button hidden. Otherwise the fields are prefilled for editing.
     */
    public static void dialog_manage(Context context, ProjectModel projectModel) {
        try {
            BottomSheetDialog dialog = new BottomSheetDialog(context);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_manage_project);
            dialog.getBehavior().setState(BottomSheetBehavior.STATE_COLLAPSED);
            dialog.show();

            Spinner spinner = dialog.findViewById(R.id.status);

            // The spinner and the submit handler share this list, so the selected position maps
            // straight back to a status string.
            List<String> items = new ArrayList<>();
            items.add("Created");
            items.add("Attested");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, R.layout.spinner_item_center, items);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(dataAdapter);

            if (projectModel == null) {
                ((TextView) dialog.findViewById(R.id.heading)).setText("New Project");
                dialog.findViewById(R.id.delete).setVisibility(View.GONE);
            } else {
                ((EditText) dialog.findViewById(R.id.name)).setText(projectModel.getName());
                ((EditText) dialog.findViewById(R.id.party1)).setText(projectModel.getParty1());
                ((EditText) dialog.findViewById(R.id.party2)).setText(projectModel.getParty2());
                // indexOf gives the position of the stored status, for example 1 for "Attested".
                spinner.setSelection(items.indexOf(projectModel.getStatus()));
            }

            dialog.findViewById(R.id.submit).setOnClickListener(view -> {
                updatable = false;
                // Dots become commas because the name is used as the database key, so "Plan v1.2"
                // is stored as "Plan v1,2".
                final String name = ((TextView) dialog.findViewById(R.id.name)).getText().toString().replace(".", ",");
                final String party1 = ((TextView) dialog.findViewById(R.id.party1)).getText().toString();
                final String party2 = ((TextView) dialog.findViewById(R.id.party2)).getText().toString();
                final String status = items.get(spinner.getSelectedItemPosition());

                if (empty_check(new String[]{name, party1, party2})) {
                    sendToast(context, "Updating...");
                    // The sheet closes before the lookup returns, so every outcome is reported by
                    // a toast or by restarting Home.
                    dialog.dismiss();
                    FirebaseAppHome.child(PROJECTS).child(name).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A name whose node has no party1 child is free, so it is written, and
                            // a renamed project moves to that free key. Keeping the same name is
                            // allowed only when the stored party1 equals the user's USER_EMAILDOT.
                            // Creating under a taken name, or renaming to one, shows "Project
                            // Already Exist".
                            if (snapshot.hasChild("party1")) {
                                if (projectModel != null && projectModel.getName().equals(name) && snapshot.child("party1").getValue().toString().equals(getShared(USER_EMAILDOT))) {
                                    updatable = true;
                                }
                            } else {
                                updatable = true;
                            }
                            if (updatable) {
                                // When editing, the old node is removed first, so a rename moves
                                // the project to the new key. With an unchanged name the project
                                // is removed and rewritten with a fresh time. The removal and the
                                // four writes are sent as separate requests in this order.
                                if (projectModel != null)
                                    FirebaseAppHome.child(PROJECTS).child(projectModel.getName()).removeValue();
                                FirebaseAppHome.child(PROJECTS).child(name).child("party1").setValue(party1);
                                FirebaseAppHome.child(PROJECTS).child(name).child("party2").setValue(party2);
                                FirebaseAppHome.child(PROJECTS).child(name).child("status").setValue(status);
                                FirebaseAppHome.child(PROJECTS).child(name).child("time").setValue(genDateEncDec(genDate("yyyyMMddHHmmss")));
                                startActivityFade(context, Home.class);
                            } else {
                                sendToast(context, "Project Already Exist");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } else {
                    sendToast(context, "Fill All Fields");
                }
            });

            // The delete button is visible only in edit mode, so projectModel is set whenever this
            // handler can fire.
            dialog.findViewById(R.id.delete).setOnClickListener(view -> dialog_delete(context, projectModel.getName()));


        } catch (Exception e) {
            // A failure while building the sheet is logged with the first stack frame and the
            // exception message.
            log("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
        }
    }

    /**
     * Asks for confirmation, then removes the whole project node with this name and restarts Home
     * to rebuild the list. Cancel does nothing.
     */
    public static void dialog_delete(Context context, String name) {
        new MaterialAlertDialogBuilder(context, R.style.CurvedAlertDialog)
                .setTitle("Delete Project")
                .setMessage("Do you want to delete the project ?")
                .setCancelable(true)
                .setPositiveButton("Delete", (dialogInterface, i) -> {
                    FirebaseAppHome.child(PROJECTS).child(name).removeValue();
                    startActivityFade(context, Home.class);
                })
                .setNegativeButton("Cancel", (dialogInterface, i) -> {
                })
                .show();
    }

    /**
     * Starts an immediate update when one is available and that type is allowed, or resumes an
     * update already in progress. Either way the result returns to onActivityResult with request
     * code 7. Exceptions thrown while starting the flow are ignored, and the app keeps running.
     */
    void Google_InAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            try {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 7);
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 7);
                }
            } catch (Exception ignore) {
            }
        });
    }

    /**
     * Requests review info and launches the review flow if the request succeeds. The flow's
     * completion is not acted on, so the app carries on the same whether or not a review was
     * shown.
     */
    void Google_InAppRatings() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the update flow's code 7 is handled here. A cancelled or any other result opens
        // PLAY_REFER_LINK and closes every activity in the task. RESULT_OK also closes the task,
        // but then starts AuthSplash.
        if (requestCode == 7) {
            if (resultCode == RESULT_CANCELED) {
                sendToast("App cannot run without update");
                gotoUrl(getApplicationContext(), PLAY_REFER_LINK);
                finishAffinity();
            } else if (resultCode == RESULT_OK) {
                sendToast("App cannot run without update");
                finishAffinity();
                startActivityFade(AuthSplash.class);
            } else {
                sendToast("App cannot run without update");
                gotoUrl(getApplicationContext(), PLAY_REFER_LINK);
                finishAffinity();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave Home directly. It asks for confirmation, and Yes calls
        // finishAffinity, which finishes this activity and those below it in the task.
        alert_quit();
    }

    void alert_quit() {
        new MaterialAlertDialogBuilder(this, R.style.CurvedAlertDialog)
                .setTitle("Exit")
                .setMessage("Do you want to exit the application ?")
                .setCancelable(true)
                .setPositiveButton("Yes", (dialogInterface, i) -> {
                    finishAffinity();
                })
                .setNegativeButton("No", (dialogInterface, i) -> {
                })
                .show();
    }
}
