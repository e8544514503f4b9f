// Stand-in for androidx AppCompatActivity (not served): a plain Activity.
package androidx.appcompat.app;

public class AppCompatActivity extends android.app.Activity {
}
