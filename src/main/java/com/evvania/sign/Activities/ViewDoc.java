/*
 * Shows a stored agreement as formatted text with a signature image and lets the user save the
 * on-screen layout as a PNG in the public Downloads folder. onCreate loads the displaying project
 * and the agreement text, wires the back and download buttons, and sets EXPORT_LOCATION, which
 * layoutToImage later joins with the project name to build the output path. Both the back button
 * and the system back key start Home.
 */
package com.evvania.sign.Activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.evvania.sign.Models.ProjectModel;
import com.evvania.sign.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ViewDoc extends MainActivity {
    ProjectModel Project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewdoc);

        //neo
        getWindow().setNavigationBarColor(getResources().getColor(R.color.neo));
        
        //permission
        ActivityCompat.requestPermissions(ViewDoc.this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        
        // layoutToImage builds its file path from this value, so it must be set before the
        // download button can be used.
        EXPORT_LOCATION = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();


        //SETUP
        Project = stringToProjectModel(getShared(DISPLAYING_PROJECT));

        //To text
        tv(R.id.content).setText(Html.fromHtml(getShared("agreement")));

        //listeners
        findViewById(R.id.back).setOnClickListener(v -> startActivityFade(Home.class));
        findViewById(R.id.download).setOnClickListener(v -> layoutToImage(R.id.layout));

        //Load Image
        FB_loadImage(this, Project.getName() + "1.png", imv(R.id.signature));
    }

    public void layoutToImage(int id) {
        try {
            LinearLayout linearLayout = findViewById(id);
            // The layout must already be measured; with a width or height of 0 createBitmap
            // throws, and the catch below shows that as a toast.
            Bitmap bitmap = Bitmap.createBitmap(linearLayout.getWidth(), linearLayout.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            final Drawable background = linearLayout.getBackground();
            // With no background drawable the bitmap is filled white, so parts the layout leaves
            // unpainted are saved white rather than transparent.
            if (background != null)
                background.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            linearLayout.draw(canvas);

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            // Each project name maps to one file, for example "Deal" gives Downloads/Deal.png; a
            // second save writes over the same file.
            File file = new File(EXPORT_LOCATION + "/" + Project.getName() + ".png");
            file.createNewFile();

            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(bytes.toByteArray());
            }

            sendToast("Saved Succesfully to Downloads");
        } catch (Exception e) {
            // Any failure is shown to the user as a toast with the exception message instead of
            // crashing the activity.
            sendToast(e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        startActivityFade(Home.class);
    }
}
