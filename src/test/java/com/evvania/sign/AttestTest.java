/*
 * Tests for the signing flow in Attest, the signed-document view in ViewDoc, and the digit
 * encoding and readable form of stored dates. Before each test, a project "Deal" exists in the
 * database, the agreement HTML is in preferences, and "Deal" is selected as the displaying
 * project. Uploaded signatures are checked in Firebase Storage under "Images/", and the temporary
 * signature files are checked in the public Downloads folder.
 */
package com.evvania.sign;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.evvania.sign.Activities.Attest;
import com.evvania.sign.Activities.Home;
import com.evvania.sign.Activities.MainActivity;
import com.evvania.sign.Activities.ViewDoc;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AttestTest extends AppTest {
    final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    @Before
    public void openDeal() {
        // The screens write signature files here, so the folder must exist first.
        downloads.mkdirs();
        project("Deal", "a@b.com", "c@d.com", "Created");
        // DISPLAYING_PROJECT holds the project as JSON, parsed into a ProjectModel with only name
        // and status set.
        prefs("agreement", "<p>We agree.</p>", MainActivity.DISPLAYING_PROJECT, "{\"name\":\"Deal\",\"status\":\"Created\"}");
    }

    static File stored(String name) {
        File[] file = new File[1];
        // Finds an uploaded file by resolving its download URL and taking the URI's path as a
        // local file; unresolved lookups leave null.
        FirebaseStorage.getInstance().getReference().child("Images/" + name).getDownloadUrl()
                .addOnSuccessListener(uri -> file[0] = new File(uri.getPath()));
        idle(0);
        return file[0];
    }

    @Test
    public void attestSignsTwiceUploadsAndMarksAttested() throws Exception {
        Attest attest = start(Attest.class);
        assertEquals("PLEASE WRITE YOUR NAME IN BELOW BOX", text(attest.findViewById(R.id.info)));
        click(attest, R.id.nextstep);
        // The first tap saves signature one as a hidden file named after the project, here
        // ".Deal-Signature1.attest".
        assertTrue(new File(downloads, ".Deal-Signature1.attest").isFile());
        assertEquals("We agree.", text(attest.findViewById(R.id.content)).trim());
        assertEquals(View.VISIBLE, attest.findViewById(R.id.content).getVisibility());
        click(attest, R.id.nextstep);
        assertEquals(View.VISIBLE, attest.findViewById(R.id.step2).getVisibility());
        click(attest, R.id.nextstep);
        idle(0);
        // The final tap uploads both signatures as "Deal1.png" and "Deal2.png", deletes both local
        // files and sets the status to "Attested".
        assertNotNull(stored("Deal1.png"));
        assertNotNull(stored("Deal2.png"));
        assertFalse(new File(downloads, ".Deal-Signature1.attest").exists());
        assertFalse(new File(downloads, ".Deal-Signature2.attest").exists());
        assertEquals("Attested", read("Projects/Deal/status"));
        assertEquals("Back to Home", text(attest.findViewById(R.id.nextstep)));
        click(attest, R.id.nextstep);
        assertEquals(Home.class, next());
    }

    @Test
    public void attestWaitsForBothUploadsAndReportsAFailure() {
        Attest attest = start(Attest.class);
        click(attest, R.id.nextstep);
        click(attest, R.id.nextstep);
        // Removing the first signature file before the last tap makes its upload fail while the
        // second still goes ahead.
        new File(downloads, ".Deal-Signature1.attest").delete();
        click(attest, R.id.nextstep);
        idle(0);
        assertNotNull(stored("Deal2.png"));
        // The status changes only when both uploads succeed, so one failure leaves "Created" and
        // shows a toast naming the missing file.
        assertEquals("Created", read("Projects/Deal/status"));
        assertTrue(toast().contains("Deal-Signature1.attest"));
        assertFalse(new File(downloads, ".Deal-Signature2.attest").exists());
    }

    @Test
    public void viewDocShowsSignatureAndSavesPng() throws Exception {
        // A real 40 by 20 PNG, so Glide can decode what ViewDoc downloads from "Images/Deal1.png".
        File signature = File.createTempFile("signature", ".png");
        try (FileOutputStream out = new FileOutputStream(signature)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FirebaseStorage.getInstance().getReference().child("Images/Deal1.png").putFile(Uri.fromFile(signature));
        ViewDoc view = start(ViewDoc.class);
        assertEquals("We agree.", text(view.findViewById(R.id.content)).trim());
        // Glide decodes on a background thread, so this waits up to 50 rounds of 20 ms real time,
        // idling the main looper each round to deliver the result.
        for (int i = 0; i < 50 && ((ImageView) view.findViewById(R.id.signature)).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(((ImageView) view.findViewById(R.id.signature)).getDrawable());
        click(view, R.id.download);
        assertEquals("Saved Succesfully to Downloads", toast());
        // The download button saves the signature as "Deal.png" in Downloads.
        assertTrue(new File(downloads, "Deal.png").length() > 0);
        click(view, R.id.back);
        assertEquals(Home.class, next());
    }

    @Test
    public void datesAreStoredEncodedAndShownReadable() {
        // Each digit d becomes 9-d: "2026" turns into "7973", and the same call turns it back.
        assertEquals("79738782764698", MainActivity.genDateEncDec("20261217235301"));
        assertEquals("20261217235301", MainActivity.genDateEncDec("79738782764698"));
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("17 Dec 2026, 11:53 PM", screen.firebase_date("20261217235301"));
    }
}
