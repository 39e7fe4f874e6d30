/*
 * Lays out the parent screen's widgets for the current display: resizeScreen sets a design width
 * of 1871 and height of 403 plus the action bar's height on the given ParentView, and only if
 * calculateScreenSize returns true sizes and places each widget through that view's helpers.
 * Positions and sizes are numbers inside that frame, such as the feedback button at x 1743, while
 * paddings and shadow offsets are scaled by getViewDivisorHeight. Every view with these ids must
 * be present, since each findViewById result is used without a null check.
 */
package com.braranex.kinlocate.buildVariantEngine;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.item.ItemCustomButton;
import com.braranex.kinlocate.view.ParentView;

import java.util.Locale;

public class ParentViewBuildVariantEngine {

    /**
     * Used by the else branch of resizeScreen in place of 1871.
     */
    public static final float WITHOUT_CAR_PARENT_BACKGROUND_WIDTH = 1349;

    public static void resizeScreen(ParentView security) {
        if ("com.braranex.kinlocate".equals("com.braranex.kinlocate")) {
            security.setDefaultScreenWidth(1871);
        } else {
            security.setDefaultScreenWidth(WITHOUT_CAR_PARENT_BACKGROUND_WIDTH);
        }
        security.setDefaultscreenHeight(403);

        FrameLayout wActionBar = (FrameLayout) security
                .findViewById(R.id.actionBar);
        // The height comes from the layout params, so a MATCH_PARENT or WRAP_CONTENT height
        // arrives as -1 or -2.
        ViewGroup.MarginLayoutParams wActionBarParams = (ViewGroup.MarginLayoutParams) wActionBar.getLayoutParams();
        security.setDefaultActionBarHeight(wActionBarParams.height);

        // When calculateScreenSize returns false, resizeScreen only sets the frame and action-bar
        // height.
        if (security.calculateScreenSize()) {

            security.resizeAndCoordenatePolaroid(R.id.parent1, 65.5f, 78.2f); // Largo izquierdo, Ancho arriba
            security.resizeAndCoordenatePolaroid(R.id.parent2, 211.5f, 78.2f);
            // All eight photo slots share y 78.2; the kin slots step 155 apart along x, from 379
            // to 1154, after the two parent slots at 65.5 and 211.5.
            security.resizeAndCoordenatePolaroid(R.id.kin0, 379f, 78.2f);
            security.resizeAndCoordenatePolaroid(R.id.kin1, 534f, 78.2f);
            security.resizeAndCoordenatePolaroid(R.id.kin2, 689f, 78.2f);
            security.resizeAndCoordenatePolaroid(R.id.kin3, 844f, 78.2f);
            security.resizeAndCoordenatePolaroid(R.id.kin4, 999f, 78.2f);
            security.resizeAndCoordenatePolaroid(R.id.kin5, 1154f, 78.2f);

            FrameLayout frLayoutBuyButton = (FrameLayout) security
                    .findViewById(R.id.framebuybutton);
            ItemCustomButton ButtonPremium = (ItemCustomButton) security
                    .findViewById(R.id.buybutton);
            // The buy-button frame is placed at 79, 280 and sized like the button inside it, which
            // is only sized.
            security.resizeImageView(frLayoutBuyButton, 61, 98);
            security.calculateCoordenateByScreen(frLayoutBuyButton, 79, 280);
            security.calculateTextSize(ButtonPremium, 11.5f);
            security.resizeImageView(ButtonPremium, 61, 98);
            // Top padding scales with the divisor and is truncated to whole pixels; with a divisor
            // of 0.5, 24 becomes 12.
            ButtonPremium.setPadding(0, (int) (24 * security.getViewDivisorHeight()), 0, 0); // left, top, right, bottom

            Button ButtonShare = (Button) security.findViewById(R.id.shareus);
            security.resizeImageView(ButtonShare, 53, 85);
            security.calculateCoordenateByScreen(ButtonShare, 1115, 90);
            // Portuguese text gets size 9 instead of 11 on the share button; the check uses the
            // device's default language code.
            if (Locale.getDefault().getLanguage().equals("pt")) {
                security.calculateTextSize(ButtonShare, 11 - 2);
            } else {
                security.calculateTextSize(ButtonShare, 11);
            }
            ButtonShare.setPadding((int) (23 * security.getViewDivisorHeight()), (int) (21 * security.getViewDivisorHeight()), 0, 0); // left, top, right, bottom
            // The shadow offset scales with the divisor too, so it keeps a drop of 1 frame unit at
            // every size.
            ButtonShare.setShadowLayer(0.5f, 0, 1f * security.getViewDivisorHeight(), Color.BLACK);

            Button ButtonRate = (Button) security.findViewById(R.id.rateus);
            security.resizeImageView(ButtonRate, 61, 98);
            security.calculateCoordenateByScreen(ButtonRate, 130, 30);
            security.calculateTextSize(ButtonRate, 11);
            ButtonRate.setPadding(0, (int) (32 * security.getViewDivisorHeight()), 0, 0); // left, top, right, bottom
            ButtonRate.setShadowLayer(0.5f, 0, 1f * security.getViewDivisorHeight(), Color.BLACK);

            Button newButtonPanic = (Button) security.findViewById(R.id.panicButton);
            // Panic and kisses buttons are 75 squares 85 apart in x, leaving a gap of 10 between
            // them.
            security.resizeImageView(newButtonPanic, 75, 75);
            security.calculateCoordenateByScreen(newButtonPanic, 10.0f, 10.0f);

            Button newKissPanic = (Button) security.findViewById(R.id.kissesButton);
            security.resizeImageView(newKissPanic, 75, 75);
            security.calculateCoordenateByScreen(newKissPanic, 95.0f, 10.0f);

            // Except for the badge at 85.5, every widget placed in this block sits at x 1460 or
            // more.
            if ("com.braranex.kinlocate".equals("com.braranex.kinlocate")) {
                //Premium badge
                FrameLayout premiumFrame = (FrameLayout) security.findViewById(R.id.premiumBadgeFrame);
                security.resizeImageView(premiumFrame, 53, 85);
                // The badge frame sits 6.5 right of and 10 below the buy-button frame at 79, 280.
                security.calculateCoordenateByScreen(premiumFrame, 85.5f, 290f);

                TextView TextGetPremium = (TextView) security.findViewById(R.id.premiumbadge);
                security.resizeImageView(TextGetPremium, 53, 85);
                security.calculateTextSize(TextGetPremium, 18);

                // SEGUNDO: Feedback button.
                Button ButtonQuestion = (Button) security.findViewById(R.id.feedback);
                // Visibility is set only here, so the feedback button keeps its layout state when
                // this block or the resize is skipped.
                ButtonQuestion.setVisibility(View.VISIBLE);
                security.resizeImageView(ButtonQuestion, 76, 121);
                security.calculateCoordenateByScreen(ButtonQuestion, 1743, 160);
                security.calculateTextSize(ButtonQuestion, 10);
                ButtonQuestion.setPadding((int) (15 * security.getViewDivisorHeight()), (int) (17 * security.getViewDivisorHeight()), 0, 0); // left, top, right, bottom
                // Unlike share and rate, its shadow has a zero offset, since 0 times the divisor
                // is 0.
                ButtonQuestion.setShadowLayer(0.5f, 0, 0f * security.getViewDivisorHeight(), Color.BLACK);

                // FOURTH: CAR
                ImageView ImageCar = (ImageView) security.findViewById(R.id.car);
                security.resizeImageView(ImageCar, 190, 268);
                security.calculateCoordenateByScreen(ImageCar, 1460, 186);

                // FIFTH: box fitted to car.
                RelativeLayout relativelayoutCarInfo = (RelativeLayout) security.findViewById(R.id.RelativelayoutCarInfo);

                // These info boxes go through the one-number resizeImageView overload instead of
                // the two-number one.
                security.resizeImageView(relativelayoutCarInfo, 170);
                security.calculateCoordenateByScreen(relativelayoutCarInfo, 1510, 143);

                // Add car button
                ImageView ImageAddCar = (ImageView) security.findViewById(R.id.btnAddCar);
                security.resizeImageView(ImageAddCar, 45, 45);
                security.calculateCoordenateByScreen(ImageAddCar, 1570, 170);

                // Car outside of garage notification
                RelativeLayout relativelayoutCarOutOfGarageInfo = (RelativeLayout) security
                        .findViewById(R.id.relativelayoutCarOutOfGarageInfo);
                security.resizeImageView(relativelayoutCarOutOfGarageInfo, 200);
                security.calculateCoordenateByScreen(relativelayoutCarOutOfGarageInfo, 1495, 180);

                LinearLayout linearLayoutoutCarOutOfGarageInfo = (LinearLayout) security
                        .findViewById(R.id.linearLayoutoutCarOutOfGarageInfo);
                // Each fixFrameLayoutObjects call pairs a container with the child inside it: the
                // box with its row, then the row with its text.
                security.fixFrameLayoutObjects(relativelayoutCarOutOfGarageInfo, linearLayoutoutCarOutOfGarageInfo);

                TextView textViewCarOutOfGarage = (TextView) security.findViewById(R.id.tvCarOutOfGarage);
                security.fixFrameLayoutObjects(linearLayoutoutCarOutOfGarageInfo, textViewCarOutOfGarage);

                ImageView imageOutOfGarage = (ImageView) security.findViewById(R.id.ivCarOutOfGarage);
                security.resizeImageView(imageOutOfGarage, 32, 32);
                security.calculateCoordenateByScreen(imageOutOfGarage, 1575, 255);

                Button buttonOutOfGarage = (Button) security.findViewById(R.id.btnCar);
                security.resizeImageView(buttonOutOfGarage, 200, 225);
                security.calculateCoordenateByScreen(buttonOutOfGarage, 1480, 176);

                FrameLayout GarageOptions = (FrameLayout) security.findViewById(R.id.garageOptions);
                LinearLayout GarageOptions2 = (LinearLayout) security.findViewById(R.id.linearLayoutCar);

                security.resizeImageView(GarageOptions, 32, 220);
                security.calculateCoordenateByScreen(GarageOptions, 1483, 100);
                // The inner car row is fitted to the options frame after the frame is sized and
                // placed.
                security.fixFrameLayoutObjects(GarageOptions, GarageOptions2);

                ImageButton buttonArrowLeft = (ImageButton) security.findViewById(R.id.btnArrowLeft);
                // The two arrows share y 120 and sit 190 apart, at 1475 and 1665.
                security.resizeImageView(buttonArrowLeft, 80, 50);
                security.calculateCoordenateByScreen(buttonArrowLeft, 1475, 120);

                ImageButton buttonArrowRight = (ImageButton) security.findViewById(R.id.btnArrowRight);
                security.resizeImageView(buttonArrowRight, 80, 50);
                security.calculateCoordenateByScreen(buttonArrowRight, 1665, 120);

                RelativeLayout layoutCarInfo = (RelativeLayout) security.findViewById(R.id.layoutCarInfo);
                // Sized and placed exactly like RelativelayoutCarInfo, 170 at 1510, 143, so the
                // two boxes overlap.
                security.resizeImageView(layoutCarInfo, 170);
                security.calculateCoordenateByScreen(layoutCarInfo, 1510, 143);
            }
        }
    }
}
