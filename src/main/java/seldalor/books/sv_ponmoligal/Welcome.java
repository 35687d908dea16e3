/*
 * Entry screen that either hands off to the book at once, or finishes at once when it is started
 * with the EXIT extra set.
 */
package seldalor.books.sv_ponmoligal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity's second back press comes back here with CLEAR_TOP and EXIT, which closes
        // the app; from the launcher this opens the book and stays below it in the task.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
    }
}
