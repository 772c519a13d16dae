/*
 * Opens a PDF file handed over in the launching intent's "file" extra and shows it in a PDFView,
 * under a toolbar titled "Agreement". The toolbar's up arrow closes the activity.
 */
package com.zalnevio.goodio.ui.myvideos

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.github.barteksc.pdfviewer.PDFView
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ViewIds
import java.io.File

class ViewAgreementActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_agreement)

        setSupportActionBar(findViewById<Toolbar>(ViewIds.viewAgreementToolbar))
        title = "Agreement"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The safe cast yields null when the extra is missing or is not a File, and the viewer
        // then stays empty.
        val file = intent.extras?.get("file") as? File

        if (file != null) {
            findViewById<PDFView>(ViewIds.pdfView).fromFile(file).load()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow reports android.R.id.home, and finish returns to whatever screen launched
        // this one.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        }
        else
            super.onOptionsItemSelected(item)
    }
}
