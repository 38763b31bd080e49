// Stand-in for c.f.a.b_2, the obfuscated activity base class of base/ProgressActivity: an
// AppCompatActivity.
package c.f.a;

import androidx.appcompat.app.AppCompatActivity;

public class b_2 extends AppCompatActivity {
}
