/*
 * Screen that lets the user pick a daily step goal and a sleep-hours goal on two seek bars, then
 * hands both back to the caller as strings. The caller passes the current goals as the extras
 * defSet and defSetSleep. initText turns each goal into a preset seek bar position, and the
 * listeners registered in init turn positions back into goals. While a bar moves, each bucket of
 * progress shows its tick's bubble layout and hides that tick's text label; when the finger lifts,
 * the bar snaps to the middle of the bucket. The back button returns the chosen pair with result
 * code 101 and closes the screen.
 */
package com.sh.xlshouhuan.ce_view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sh.xlshouhuan.R;
import com.sh.xlshouhuan.localutils.LocalActivity;

import java.util.ArrayList;

public class TargetSettingActivity extends LocalActivity {

    /**
     * Sport seek bar, split into buckets ten wide starting at zero, where bucket k means
     * (k+1)*2000 steps.
     */
    private SeekBar appCompatSeekBar;
    /**
     * Sleep seek bar, split into buckets eleven wide starting at zero, where bucket k means 4+k
     * hours, so 4 to 12.
     */
    private SeekBar appCompatSeekBarSleep;
    /**
     * Scale-and-move set built by initAnimationStart; the true argument makes its child animations
     * share one interpolator.
     */
    private AnimationSet animSet = new AnimationSet(true);
    private AnimationSet animSetSleep = new AnimationSet(true);
    private ScaleAnimation mScaleAnimation;
    private TranslateAnimation mTranslateAnimation;
    private ScaleAnimation mSleepScalAnimation;
    private TranslateAnimation mSleepTrAnimation;
    private TextView stepLabel2000;
    private TextView stepLabel4000;
    private TextView stepLabel6000;
    private TextView stepLabel8000;
    private TextView stepLabel10000;
    private TextView stepLabel12000;
    private TextView stepLabel14000;
    private TextView stepLabel16000;
    private TextView stepLabel18000;
    private TextView stepLabel20000;
    private RelativeLayout stepLayout2000;
    private RelativeLayout stepLayout4000;
    private RelativeLayout stepLayout6000;
    private RelativeLayout stepLayout8000;
    private RelativeLayout stepLayout10000;
    private RelativeLayout stepLayout12000;
    private RelativeLayout stepLayout14000;
    private RelativeLayout stepLayout16000;
    private RelativeLayout stepLayout18000;
    private RelativeLayout stepLayout20000;
    boolean isA2000 = false;
    boolean isA4000 = false;
    boolean isA6000 = false;
    boolean isA8000 = false;
    boolean isA10000 = false;
    boolean isA12000 = false;
    boolean isA14000 = false;
    boolean isA16000 = false;
    boolean isA18000 = false;
    boolean isA20000 = false;
    /**
     * Text labels of the step ticks, from index 0 for 2000 up to index 9 for 20000; these indexes
     * must match bList and the indexes passed to showAndHideTheTextView.
     */
    private ArrayList<TextView> aList;
    /**
     * Bubble layouts of the step ticks, parallel to aList.
     */
    private ArrayList<RelativeLayout> bList;
    /**
     * Sleep tick labels, from index 0 for 4 hours up to index 8 for 12 hours, parallel to bSleep.
     */
    private ArrayList<TextView> aSleep;
    private ArrayList<RelativeLayout> bSleep;
    private TextView sleep1;
    private TextView sleep2;
    private TextView sleep3;
    private TextView sleep4;
    private TextView sleep5;
    private TextView sleep6;
    private TextView sleep7;
    private TextView sleep8;
    private TextView sleep9;
    private RelativeLayout sleepb1;
    private RelativeLayout sleepb2;
    private RelativeLayout sleepb3;
    private RelativeLayout sleepb4;
    private RelativeLayout sleepb5;
    private RelativeLayout sleepb6;
    private RelativeLayout sleepb7;
    private RelativeLayout sleepb8;
    private RelativeLayout sleepb9;
    /**
     * 目前选择的
     */
    private String targetStep;
    /**
     * Sleep goal in hours as a decimal string; like targetStep, it starts from the caller's extra
     * and is what the back button returns.
     */
    private String targetSleep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_setting);
        setActivityTitle(R.string.mubiao_shezhi_title);
        // init must run before initText, because it creates the four lists that initText fills and
        // finds the two seek bars whose progress initText sets.
        init();
        initText();
    }

    @Override
    protected void setActivityTitle(int title) {
        super.setActivityTitle(title);
        // The listener reads targetStep and targetSleep only when clicked, so it returns whatever
        // the seek bars last stored.
        View head_bar_back_btn = findViewById(R.id.head_bar_back_btn);
        head_bar_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("targetStep", targetStep);
                intent.putExtra("targetSleep", targetSleep);
                // Result code 101 is used rather than RESULT_OK, and both goals travel as Strings,
                // so the receiver has to read them with getStringExtra.
                setResult(101, intent);
                finish();
            }
        });
        TextView head_bar_title = (TextView) findViewById(R.id.head_bar_title);
        head_bar_title.setText(getResources().getString(title));
    }

    private void initAnimationStop() {
    }

    /**
     * 动画过程中
     */
    private void initAnimationStartSleep() {
        // Doubles width and height from a pivot at the view's top-left corner over 200 ms, while
        // the translate moves the view 72 pixels up with no sideways shift.
        mSleepScalAnimation = new ScaleAnimation(1, 2, 1, 2);
        mSleepScalAnimation.setDuration(200);
        mSleepTrAnimation = new TranslateAnimation(0, 0, 0, -72);
        mSleepTrAnimation.setDuration(200);
        animSetSleep.addAnimation(mSleepScalAnimation);
        animSetSleep.addAnimation(mSleepTrAnimation);
        // setFillAfter keeps the enlarged, raised state once the 200 ms are over instead of
        // snapping back; setRepeatCount on the set asks for one replay.
        animSetSleep.setFillAfter(true);
        animSetSleep.setRepeatCount(1);
        animSetSleep.setInterpolator(TargetSettingActivity.this,
                android.R.anim.accelerate_decelerate_interpolator);
    }

    /**
     * Each call appends another scale and translate to animSet, so it should run only once.
     */
    private void initAnimationStart() {
        mScaleAnimation = new ScaleAnimation(1, 2, 1, 2);
        mScaleAnimation.setDuration(200);
        // Same motion as the sleep set, except the view also shifts 22 pixels left and no repeat
        // count is set.
        mTranslateAnimation = new TranslateAnimation(0, -22, 0, -72);
        mTranslateAnimation.setDuration(200);
        animSet.addAnimation(mScaleAnimation);
        animSet.addAnimation(mTranslateAnimation);
        animSet.setFillAfter(true);
        animSet.setInterpolator(TargetSettingActivity.this,
                android.R.anim.accelerate_decelerate_interpolator);
    }

    private void initText() {
        stepLabel2000 = (TextView) findViewById(R.id.a2000);
        stepLabel4000 = (TextView) findViewById(R.id.a4000);
        stepLabel6000 = (TextView) findViewById(R.id.a6000);
        stepLabel8000 = (TextView) findViewById(R.id.a8000);
        stepLabel10000 = (TextView) findViewById(R.id.a10000);
        stepLabel12000 = (TextView) findViewById(R.id.a12000);
        stepLabel14000 = (TextView) findViewById(R.id.a14000);
        stepLabel16000 = (TextView) findViewById(R.id.a16000);
        stepLabel18000 = (TextView) findViewById(R.id.a180000);
        stepLabel20000 = (TextView) findViewById(R.id.a20000);

        stepLayout2000 = (RelativeLayout) findViewById(R.id.b2000);
        stepLayout4000 = (RelativeLayout) findViewById(R.id.b4000);
        stepLayout6000 = (RelativeLayout) findViewById(R.id.b6000);
        stepLayout8000 = (RelativeLayout) findViewById(R.id.b8000);
        stepLayout10000 = (RelativeLayout) findViewById(R.id.b10000);
        stepLayout12000 = (RelativeLayout) findViewById(R.id.b12000);
        stepLayout14000 = (RelativeLayout) findViewById(R.id.b14000);
        stepLayout16000 = (RelativeLayout) findViewById(R.id.b16000);
        stepLayout18000 = (RelativeLayout) findViewById(R.id.b18000);
        stepLayout20000 = (RelativeLayout) findViewById(R.id.b20000);

        // Insertion order fixes the index that showAndHideTheTextView uses, so aList and bList
        // must keep the same 2000-to-20000 order.
        aList.add(stepLabel2000);
        aList.add(stepLabel4000);
        aList.add(stepLabel6000);
        aList.add(stepLabel8000);
        aList.add(stepLabel10000);
        aList.add(stepLabel12000);
        aList.add(stepLabel14000);
        aList.add(stepLabel16000);
        aList.add(stepLabel18000);
        aList.add(stepLabel20000);

        bList.add(stepLayout2000);
        bList.add(stepLayout4000);
        bList.add(stepLayout6000);
        bList.add(stepLayout8000);
        bList.add(stepLayout10000);
        bList.add(stepLayout12000);
        bList.add(stepLayout14000);
        bList.add(stepLayout16000);
        bList.add(stepLayout18000);
        bList.add(stepLayout20000);

        // Sleep ticks use the ids a4 to a12 and b4 to b12, so sleepN is the tick at list index
        // N-1, meaning N+3 hours.
        sleep1 = (TextView) findViewById(R.id.a4);
        sleep2 = (TextView) findViewById(R.id.a5);
        sleep3 = (TextView) findViewById(R.id.a6);
        sleep4 = (TextView) findViewById(R.id.a7);
        sleep5 = (TextView) findViewById(R.id.a8);
        sleep6 = (TextView) findViewById(R.id.a9);
        sleep7 = (TextView) findViewById(R.id.a10);
        sleep8 = (TextView) findViewById(R.id.a11);
        sleep9 = (TextView) findViewById(R.id.a12);

        sleepb1 = (RelativeLayout) findViewById(R.id.b4);
        sleepb2 = (RelativeLayout) findViewById(R.id.b5);
        sleepb3 = (RelativeLayout) findViewById(R.id.b6);
        sleepb4 = (RelativeLayout) findViewById(R.id.b7);
        sleepb5 = (RelativeLayout) findViewById(R.id.b8);
        sleepb6 = (RelativeLayout) findViewById(R.id.b9);
        sleepb7 = (RelativeLayout) findViewById(R.id.b10);
        sleepb8 = (RelativeLayout) findViewById(R.id.b11);
        sleepb9 = (RelativeLayout) findViewById(R.id.b12);

        aSleep.add(sleep1);
        aSleep.add(sleep2);
        aSleep.add(sleep3);
        aSleep.add(sleep4);
        aSleep.add(sleep5);
        aSleep.add(sleep6);
        aSleep.add(sleep7);
        aSleep.add(sleep8);
        aSleep.add(sleep9);

        bSleep.add(sleepb1);
        bSleep.add(sleepb2);
        bSleep.add(sleepb3);
        bSleep.add(sleepb4);
        bSleep.add(sleepb5);
        bSleep.add(sleepb6);
        bSleep.add(sleepb7);
        bSleep.add(sleepb8);
        bSleep.add(sleepb9);
        // The launching intent must carry defSet and defSetSleep as decimal strings; a missing or
        // non-numeric value makes Integer.parseInt below throw, and the screen fails to open.
        Intent data = getIntent();
        String defSet = data.getStringExtra("defSet");
        String defSetSleep = data.getStringExtra("defSetSleep");
        // Until a bar is moved, the goals returned are the caller's own values.
        targetStep = defSet;
        targetSleep = defSetSleep;
        int sleep = Integer.parseInt(defSetSleep);
        // Each hour value maps to the middle of its bucket, 5 + 11*(hours - 4); for 7 hours that
        // is 5 + 33 = 38, and a value outside 4 to 12 falls back to the 4-hour position.
        switch (sleep) {
            case 4:
                appCompatSeekBarSleep.setProgress(5);
                break;
            case 5:
                appCompatSeekBarSleep.setProgress(16);
                break;
            case 6:
                appCompatSeekBarSleep.setProgress(27);
                break;
            case 7:
                appCompatSeekBarSleep.setProgress(38);
                break;
            case 8:
                appCompatSeekBarSleep.setProgress(49);
                break;
            case 9:
                appCompatSeekBarSleep.setProgress(60);
                break;
            case 10:
                appCompatSeekBarSleep.setProgress(71);
                break;
            case 11:
                appCompatSeekBarSleep.setProgress(82);
                break;
            case 12:
                appCompatSeekBarSleep.setProgress(93);
                break;
            // When setProgress changes the position, it also fires the sleep listener from init,
            // which shows the matching bubble and rewrites targetSleep, so an input such as 3
            // comes back as "4".
            default:
                appCompatSeekBarSleep.setProgress(5);
                break;
        }


        int step = Integer.parseInt(defSet);
        // Step goals map to bucket middles, 5 + 10*(step/2000 - 1), so 10000 gives 5 + 40 = 45; an
        // unknown goal falls back to 2000's position, but targetStep keeps the raw input, since
        // the step listener only updates it on release.
        switch (step) {
            case 2000:
                appCompatSeekBar.setProgress(5);
                break;
            case 4000:
                appCompatSeekBar.setProgress(15);
                break;
            case 6000:
                appCompatSeekBar.setProgress(25);
                break;
            case 8000:
                appCompatSeekBar.setProgress(35);
                break;
            case 10000:
                appCompatSeekBar.setProgress(45);
                break;
            case 12000:
                appCompatSeekBar.setProgress(55);
                break;
            case 14000:
                appCompatSeekBar.setProgress(65);
                break;
            case 16000:
                appCompatSeekBar.setProgress(75);
                break;
            case 18000:
                appCompatSeekBar.setProgress(85);
                break;
            case 20000:
                appCompatSeekBar.setProgress(95);
                break;
            default:
                appCompatSeekBar.setProgress(5);
                break;
        }
    }

    private void init() {
        // The lists must exist before initText adds to them.
        aList = new ArrayList<>();
        bList = new ArrayList<>();
        aSleep = new ArrayList<>();
        bSleep = new ArrayList<>();

        appCompatSeekBarSleep = (SeekBar) findViewById(R.id.sleep_seekBar);
        appCompatSeekBarSleep.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The sleep goal updates live while dragging, unlike the step goal, which changes
                // only on release; for example, progress 30 lies in 22 to 32, so it shows the
                // third bubble and sets "6".
                if (0 <= progress && progress < 11) {
                    showAndHideTheTextView2(sleep1, sleepb1, 0);
                    targetSleep = "4";
                }
                if (11 <= progress && progress < 22) {
                    showAndHideTheTextView2(sleep2, sleepb2, 1);
                    targetSleep = "5";
                }
                if (22 <= progress && progress < 33) {
                    showAndHideTheTextView2(sleep3, sleepb3, 2);
                    targetSleep = "6";
                }
                if (33 <= progress && progress < 44) {
                    showAndHideTheTextView2(sleep4, sleepb4, 3);
                    targetSleep = "7";
                }
                if (44 <= progress && progress < 55) {
                    showAndHideTheTextView2(sleep5, sleepb5, 4);
                    targetSleep = "8";
                }
                if (55 <= progress && progress < 66) {
                    showAndHideTheTextView2(sleep6, sleepb6, 5);
                    targetSleep = "9";
                }
                if (66 <= progress && progress < 77) {
                    showAndHideTheTextView2(sleep7, sleepb7, 6);
                    targetSleep = "10";
                }
                if (77 <= progress && progress < 88) {
                    showAndHideTheTextView2(sleep8, sleepb8, 7);
                    targetSleep = "11";
                }
                // The last bucket includes 99, so every value from 88 to 99 means 12 hours.
                if (88 <= progress && progress <= 99) {
                    showAndHideTheTextView2(sleep9, sleepb9, 8);
                    targetSleep = "12";
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the thumb to the middle of its bucket, 5 + 11k; the resulting setProgress
                // fires onProgressChanged again but stays in the same bucket, so the goal does not
                // change.
                int progress = seekBar.getProgress();
                if (0 <= progress && progress < 11) {
                    seekBar.setProgress(5);
                }
                if (11 <= progress && progress < 22) {
                    seekBar.setProgress(16);
                }
                if (22 <= progress && progress < 33) {
                    seekBar.setProgress(27);
                }
                if (33 <= progress && progress < 44) {
                    seekBar.setProgress(38);
                }
                if (44 <= progress && progress < 55) {
                    seekBar.setProgress(49);
                }
                if (55 <= progress && progress < 66) {
                    seekBar.setProgress(60);
                }
                if (66 <= progress && progress < 77) {
                    seekBar.setProgress(71);
                }
                if (77 <= progress && progress < 88) {
                    seekBar.setProgress(82);
                }
                if (88 <= progress && progress <= 99) {
                    seekBar.setProgress(93);
                }
            }
        });
        appCompatSeekBar = (SeekBar) findViewById(R.id.sport_seekBar);
        appCompatSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i("", "当前进度：" + progress);
                // 每 10 格进度对应一档步数目标
                if (0 <= progress && progress < 10) {
                    // Only the bubble changes here; targetStep is decided in onStopTrackingTouch.
                    showAndHideTheTextView(stepLabel2000, stepLayout2000, 0);
                }
                if (10 <= progress && progress < 20) {
                    showAndHideTheTextView(stepLabel4000, stepLayout4000, 1);
                }
                if (20 <= progress && progress < 30) {
                    showAndHideTheTextView(stepLabel6000, stepLayout6000, 2);
                }
                if (30 <= progress && progress < 40) {
                    showAndHideTheTextView(stepLabel8000, stepLayout8000, 3);
                }
                if (40 <= progress && progress < 50) {
                    showAndHideTheTextView(stepLabel10000, stepLayout10000, 4);
                }
                if (50 <= progress && progress < 60) {
                    showAndHideTheTextView(stepLabel12000, stepLayout12000, 5);
                }
                if (60 <= progress && progress < 70) {
                    showAndHideTheTextView(stepLabel14000, stepLayout14000, 6);
                }
                if (70 <= progress && progress < 80) {
                    showAndHideTheTextView(stepLabel16000, stepLayout16000, 7);
                }
                if (80 <= progress && progress < 90) {
                    showAndHideTheTextView(stepLabel18000, stepLayout18000, 8);
                }
                if (90 <= progress && progress < 100) {
                    showAndHideTheTextView(stepLabel20000, stepLayout20000, 9);
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps to 5 + 10k and stores (k+1)*2000 steps, so a release at 47 snaps to 45 and
                // sets "10000"; the ranges are disjoint and progress is read once, so at most one
                // branch runs.
                int progress = seekBar.getProgress();
                if (0 <= progress && progress < 10) {
                    seekBar.setProgress(5);
                    targetStep = "2000";
                }
                if (10 <= progress && progress < 20) {
                    seekBar.setProgress(15);
                    targetStep = "4000";
                }
                if (20 <= progress && progress < 30) {
                    seekBar.setProgress(25);
                    targetStep = "6000";
                }
                if (30 <= progress && progress < 40) {
                    seekBar.setProgress(35);
                    targetStep = "8000";
                }
                if (40 <= progress && progress < 50) {
                    seekBar.setProgress(45);
                    targetStep = "10000";
                }
                if (50 <= progress && progress < 60) {
                    seekBar.setProgress(55);
                    targetStep = "12000";
                }
                if (60 <= progress && progress < 70) {
                    seekBar.setProgress(65);
                    targetStep = "14000";
                }
                if (70 <= progress && progress < 80) {
                    seekBar.setProgress(75);
                    targetStep = "16000";
                }
                if (80 <= progress && progress < 90) {
                    seekBar.setProgress(85);
                    targetStep = "18000";
                }
                if (90 <= progress && progress < 100) {
                    seekBar.setProgress(95);
                    targetStep = "20000";
                }
            }
        });
    }


    /**
     * 显示选中档位的气泡并隐藏其文字，其余档位恢复
     *
     * @param targetLabel  显示文字
     * @param targetLayout 气泡布局
     * @param index        选中档位的下标
     */
    private void showAndHideTheTextView(TextView targetLabel, RelativeLayout targetLayout, int index) {

        // A bubble that is already visible means its tick is already selected, so repeat calls
        // while dragging inside one bucket change nothing.
        if (targetLayout.getVisibility() == View.GONE) {
            targetLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the label's space, so the tick row does not reflow.
            targetLabel.setVisibility(View.INVISIBLE);
            // Hides every other visible bubble, so only the selected one remains shown.
            for (int i = 0; i < bList.size(); i++) {
                if (i != index) {
                    RelativeLayout layout = bList.get(i);
                    if (layout.getVisibility() == View.VISIBLE) {
                        if (i == index) {
                            continue;
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Restores the labels hidden by earlier selections, leaving only the selected one
            // hidden.
            for (int j = 0; j < aList.size(); j++) {
                if (j != index) {
                    TextView label = aList.get(j);
                    if (label.getVisibility() == View.INVISIBLE) {
                        label.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Same selection logic as showAndHideTheTextView, applied to the nine sleep ticks in aSleep
     * and bSleep; index must be the tick's position in those lists.
     */
    private void showAndHideTheTextView2(TextView targetLabel, RelativeLayout targetLayout, int index) {

        if (targetLayout.getVisibility() == View.GONE) {
            targetLayout.setVisibility(View.VISIBLE);
            targetLabel.setVisibility(View.INVISIBLE);
            for (int i = 0; i < bSleep.size(); i++) {
                if (i != index) {
                    RelativeLayout layout = bSleep.get(i);
                    if (layout.getVisibility() == View.VISIBLE) {
                        if (i == index) {
                            continue;
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                }
            }

            for (int j = 0; j < aSleep.size(); j++) {
                if (j != index) {
                    TextView label = aSleep.get(j);
                    if (label.getVisibility() == View.INVISIBLE) {
                        label.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
