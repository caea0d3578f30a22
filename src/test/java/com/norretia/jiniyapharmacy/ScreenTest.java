package com.norretia.jiniyapharmacy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.Backend;

/** Runs each job from the launcher against a fresh stub backend, as a user taps and types. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    static final String PHONE = "01700000000", PASSWORD = "123456";
    static final String API = "https://app-backend.example/api/";

    static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @Before
    public void freshBackend() throws Exception {
        Backend.start();
        Backend.reset();
        controllers.clear();
        // FileProvider keeps the folders it shares for the JVM's life; each test has folders of its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Activity login(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phoneEditText, phone);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.loginBtn);
        return login;
    }

    /** Logs in as the stub's test user and returns the home screen with its list loaded. */
    static MainActivity home() {
        MainActivity home = (MainActivity) next(login(PHONE, PASSWORD));
        await(() -> !home.progressDialog.isShowing() && !text(home, R.id.tvCustomerCount).isEmpty());
        return home;
    }

    /** Adds a customer or supplier, with what was given and got as the detail screen records it. */
    static int customer(String name, String type, int gave, int got) throws Exception {
        int id = post("add_customer.php", "user_phone", PHONE, "name", name, "phone", "01811111111",
                "type", type).getInt("id");
        post("update_customer_balance.php", "customer_id", String.valueOf(id), "user_id", "1", "type", type,
                "note", "", "gave", String.valueOf(gave), "got", String.valueOf(got));
        return id;
    }

    static void cash(String title, String type, double amount, int daysFromToday) throws Exception {
        post("add_cash_entry.php", "user_id", "1", "amount", String.valueOf(amount), "note", "", "type", type,
                "title", title, "date", day(daysFromToday));
    }

    /** Picks a day in the date picker that shows. */
    static void pickDate(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the date picker twice before either load replies, then lets both replies arrive. */
    static void twoLoadsAtOnce(Activity a, int dateView) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            click(a, dateView);
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String day(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Volley's network threads that are alive: each request queue starts its own. */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    static int pdfPages(File pdf) throws Exception {
        return new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").split("/Type /Page ").length - 1;
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        try {
            Class<? extends Activity> type =
                    Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent[0]).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Goes back from {@code child}, once it has finished, to {@code parent}, with its result. */
    static void back(Activity child, Activity parent) {
        await(child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        controllers.get(parent).pause().resume();
    }

    /** Lets the screen's animations run, drawing it frame by frame for a second. */
    static void settle(Activity a) {
        View root = a.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            root.draw(canvas);
        }
    }

    /** Taps an item of the popup menu that shows. */
    static void tapPopup(int index) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        find(windows.get(windows.size() - 1), ListView.class).performItemClick(null, index, index);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a view and its children, joined by spaces. */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
            }
        }
        return sb.toString();
    }

    /** The rows that a list shows, laid out as on a screen, each as its texts. */
    static List<String> rows(Activity a, int id) {
        ViewGroup list = a.findViewById(id);
        if (list instanceof RecyclerView) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 5000);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(texts(list.getChildAt(i)));
        return rows;
    }

    /** Posts a form to the stub backend as the app does, for data that a test starts from. */
    static JSONObject post(String file, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(API + file).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
