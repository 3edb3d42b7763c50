/*
 * Shows an agreement dialog that cannot be cancelled and whose message carries a tappable link
 * that opens PravicyDialog. showDialog builds the dialog, stores the listener and shows it through
 * CommonDialog's guarded show. onStart sizes and centers the window. onViewCreated fills in the
 * message and wires two buttons that report 0 or 1 to the listener before dismissing.
 */
package com.tc.gnsw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.tc.gnsw.R;
import com.tc.gnsw.utils.LinkTouchMovementMethod;

public class AgreementDialog extends CommonDialog {

    private OnDialogListener onDialogListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless, with the app's dialog style; it is set in onCreate so it applies before the
        // dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Back presses and outside taps do not close it, so the two buttons are the way
                // out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);

                WindowManager.LayoutParams params = window.getAttributes();
                // Leaves 50dp on each side of the shorter screen edge; on a 1080px edge at density
                // 3 that is 1080 - 150*2 = 780px.
                params.width = getScreenWidth(getContext()) - dip2px(getContext(), 50) * 2;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.CENTER;
                params.dimAmount = 0.5f;

                window.setAttributes(params);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_service_privacy_agreement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView messageView = view.findViewById(R.id.tv_message);
        SpannableString s = new SpannableString(getString(R.string.tip_service_protocol_and_privacy_policy));

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {//响应点击的函数
                // Uses the child fragment manager, so the privacy dialog is nested under this one.
                PravicyDialog.showDialog(getChildFragmentManager());
            }

            @Override

            public void updateDrawState(TextPaint ds) {
                // Drops the underline; the link's color comes from the ForegroundColorSpan below.
                ds.setUnderlineText(false); //true  表示有下划线 false  无下划线
            }
        };
        // The characters at indexes 30 through 35 of the tip string become the link. The indexes
        // are fixed, so changing that string resource means moving them too.
        s.setSpan(clickSpan, 30, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue)), 30, 36, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(s);
        messageView.setMovementMethod(LinkTouchMovementMethod.getInstance());
        // A fully transparent highlight hides the background flash when the link is pressed.
        messageView.setHighlightColor(0x00000000);

        view.findViewById(R.id.btn_negative).setOnClickListener(v -> {
            if (onDialogListener != null) {
                // 0 stands for the negative button and 1 for the positive; dismiss runs even when
                // no listener is set.
                onDialogListener.onWhichClick(0);
            }
            dismiss();
        });

        view.findViewById(R.id.btn_positive).setOnClickListener(v -> {
            if (onDialogListener != null) {
                onDialogListener.onWhichClick(1);
            }
            dismiss();
        });
    }

    public interface OnDialogListener {
        void onWhichClick(int which);
    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    public static void showDialog(FragmentManager fragmentManager, OnDialogListener dialogListener) {
        AgreementDialog dialog = new AgreementDialog();
        dialog.setOnDialogListener(dialogListener);
        dialog.show(fragmentManager, AgreementDialog.class.getSimpleName());
    }

    public int dip2px(Context context, float dpValue) {
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: 50dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dpValue * scale + 0.5f);
    }

    public int getScreenWidth(Context context) {
        //获取屏幕宽高
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        // Returns the shorter side so the result does not depend on orientation; a 2340x1080
        // display gives 1080.
        return dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
    }
}
