// Stand-in for github.ankushsachdeva.emojicon.EmojiconsPopup (obfuscated i_2) with its
// OnEmojiconBackspaceClickedListener e_2 and OnSoftKeyboardOpenCloseListener f_2: a PopupWindow with an
// emoji grid and a backspace key, shown over the soft keyboard at the bottom of the root view.
// t = setSizeForSoftKeyboard (watches the root view's layout for the keyboard), q/p/r set the emoji,
// backspace and keyboard listeners, o = isKeyBoardOpen, u = showAtBottom, v = showAtBottomPending.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class i_2 extends PopupWindow {
    private final View rootView;
    c_2.b_2 emojiconListener;
    private e_2 backspaceListener;
    private f_2 keyboardListener;
    private boolean keyboardOpen;
    private boolean pendingOpen;

    public i_2(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFEEEEEE);
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.END);
        backspace.setPadding((int) (12 * density), 0, (int) (12 * density), 0);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backspaceListener != null) backspaceListener.a(v);
            }
        });
        content.addView(backspace);
        content.addView(new c_2(context, this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * density));
    }

    public void t() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int keyboardHeight = rootView.getRootView().getHeight() - visible.bottom;
                if (keyboardHeight > 100 * rootView.getResources().getDisplayMetrics().density) {
                    setHeight(keyboardHeight);
                    if (!keyboardOpen && keyboardListener != null) keyboardListener.a(keyboardHeight);
                    keyboardOpen = true;
                    if (pendingOpen) {
                        u();
                        pendingOpen = false;
                    }
                } else {
                    if (keyboardOpen && keyboardListener != null) keyboardListener.b();
                    keyboardOpen = false;
                }
            }
        });
    }

    public void q(c_2.b_2 listener) {
        emojiconListener = listener;
    }

    public void p(e_2 listener) {
        backspaceListener = listener;
    }

    public void r(f_2 listener) {
        keyboardListener = listener;
    }

    public boolean o() {
        return keyboardOpen;
    }

    public void u() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public void v() {
        if (keyboardOpen) u();
        else pendingOpen = true;
    }

    public interface e_2 {
        void a(View v);
    }

    public interface f_2 {
        void a(int keyboardHeight);

        void b();
    }
}
