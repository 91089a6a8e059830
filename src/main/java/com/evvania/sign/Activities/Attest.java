/*
 * Runs a signing flow for the displayed project: a first signature, an agreement shown from shared
 * preferences, a second signature, then both uploads to Firebase Storage and a status of Attested
 * in the database. The one next button reads step, which each partN method sets while showing its
 * panel. Signatures pass as hidden JPEG files in Downloads. layoutToImage writes them and part4
 * reads them back under the same names. The uploaded counter, shared by both upload callbacks,
 * gates the last step.
 */
package com.evvania.sign.Activities;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;

import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.evvania.sign.R;
import com.kyanogen.signatureview.SignatureView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Attest extends MainActivity {
    String Project_Name;
    int step=1;
    int uploaded=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attest);
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neo));
        EXPORT_LOCATION = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
        // Project_Name comes from the stored displaying project and is reused as the file name
        // prefix, the storage object name and the database key, so it must be set before any save,
        // upload or status write.
        Project_Name=stringToProjectModel(getShared(MainActivity.DISPLAYING_PROJECT)).getName();
        tv(R.id.content).setText(Html.fromHtml(getShared("agreement")));
        findViewById(R.id.back).setOnClickListener(v -> startActivityFade(Home.class));
        findViewById(R.id.erase1).setOnClickListener(v -> ((SignatureView)findViewById(R.id.signature_view1)).clearCanvas());
        findViewById(R.id.erase2).setOnClickListener(v -> ((SignatureView)findViewById(R.id.signature_view2)).clearCanvas());
        findViewById(R.id.nextstep).setOnClickListener(v -> {
            // At step 1 the first signature is saved before the screen changes; step 4 has no
            // branch, so taps are ignored while the uploads run.
            if (step==1){ layoutToImage(R.id.signature_view1,"Signature1"); part2();}
            else if(step==2){ part3();}
            else if(step==3){
                layoutToImage(R.id.signature_view2,"Signature2");
                part4();

            }
            else if(step==5){startActivityFade(Home.class); }
        });
        part1();

    }
    public void layoutToImage(int viewId,String name) {
        // get signature view using reference
        SignatureView signatureView = findViewById(viewId);
        // convert view to bitmap
        signatureView.setDrawingCacheEnabled(true);
        signatureView.buildDrawingCache();
        // The drawing cache holds the view's current rendering, so the bitmap is what the user
        // drew at the moment of the tap.
        Bitmap bm = signatureView.getDrawingCache();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        // The leading dot hides the file; for project Alpha and name Signature1 the path is the
        // Downloads folder plus /.Alpha-Signature1.attest, which part4 rebuilds character for
        // character.
        File file = new File(EXPORT_LOCATION + "/." + Project_Name +"-"+name+ ".attest");
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.close();
        } catch (Exception e) {
            sendToast(e.getMessage());
        }
    }
    void part1(){
        step=1;
        tv(R.id.info).setText("PLEASE WRITE YOUR NAME IN BELOW BOX");
        findViewById(R.id.step1).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.step2).setVisibility(View.GONE);
        findViewById(R.id.step3).setVisibility(View.GONE);
    }
    void part2(){
        step=2;
        findViewById(R.id.stepvw1).setBackgroundColor(getResources().getColor(R.color.green_500));
        findViewById(R.id.steptxt2).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_500)));
        tv(R.id.info).setText("PLEASE READ CONTRACT AGREEMENT");
        findViewById(R.id.step1).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        findViewById(R.id.step2).setVisibility(View.GONE);
        findViewById(R.id.step3).setVisibility(View.GONE);
    }
    void part3(){
        step=3;
        findViewById(R.id.stepvw2).setBackgroundColor(getResources().getColor(R.color.green_500));
        findViewById(R.id.steptxt3).setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_500)));
        tv(R.id.info).setText("PLEASE WRITE YOUR NAME IN BELOW BOX");
        findViewById(R.id.step1).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.step2).setVisibility(View.VISIBLE);
        findViewById(R.id.step3).setVisibility(View.GONE);
    }
    void part4(){
        step=4;
        tv(R.id.info).setText("VERIFYING...");
        findViewById(R.id.step1).setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.step2).setVisibility(View.GONE);
        findViewById(R.id.step3).setVisibility(View.GONE);
        // Both uploads start together and may finish in either order; for project Alpha they go to
        // Images/Alpha1.png and Images/Alpha2.png.
        FB_upload(EXPORT_LOCATION + "/." + Project_Name +"-Signature1.attest",Project_Name+"1.png" );
        FB_upload(EXPORT_LOCATION + "/." + Project_Name +"-Signature2.attest",Project_Name+"2.png");
    }
    void part5(){
        step=5;
        tv(R.id.nextstep).setText("Back to Home");
        tv(R.id.info).setText("");
        FirebaseAppHome.child(PROJECTS).child(Project_Name).child("status").setValue("Attested");
        findViewById(R.id.step3).setVisibility(View.VISIBLE);
    }
    void FB_upload(String path,String filename)
    {
        Uri file = Uri.fromFile(new File(path));
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        StorageReference newRef = storageReference.child("Images/" + filename);

        // uploadTask is an inherited field overwritten by each call, but the listeners are chained
        // on the task straight away, so each upload keeps its own callbacks.
        uploadTask = newRef.putFile(file);

        // the local signature file is removed once the upload has finished; the project is attested once both are up
        uploadTask.addOnFailureListener(exception -> {
            // On failure the counter is not incremented, so part5 is not reached and the screen
            // stays on VERIFYING.
            new File(path).delete();
            sendToast(exception.getMessage());
        }).addOnSuccessListener(taskSnapshot -> newRef.getDownloadUrl().addOnSuccessListener(uri ->  {

            new File(path).delete();
            // The count rises only after the download URL resolves; the second success, whichever
            // file it is, reaches 2 and finishes the flow.
            if (++uploaded == 2) part5();

        })).addOnProgressListener(taskSnapshot -> {
        }).addOnPausedListener(taskSnapshot -> {
        });
    }
    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
