// Stand-in for appcompat-v7's obfuscated activity base (AppCompatActivity); only the platform Activity is needed.
package android.support.v7.a;

import android.app.Activity;

public class s extends Activity {
}
