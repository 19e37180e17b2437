package h1tmp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class H1StubCheckTest {
    public static class Host extends FragmentActivity implements c.l.a.d_2 {
        public c.l.a.c_2.i result;
        public List<Boolean> loading = new ArrayList<>();
        @Override protected void onCreate(android.os.Bundle b) { super.onCreate(b); FrameLayout f = new FrameLayout(this); f.setId(42); setContentView(f); }
        public void r(c.l.a.c_2.i r) { result = r; }
        public void y(boolean l) { loading.add(l); }
    }

    @Test
    public void crop() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "h1crop"); dir.mkdirs();
        File src = new File(dir, "src.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888); b.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(src)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        File out = new File(dir, "out.jpg"); out.delete();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        c.l.a.a_2 u = c.l.a.a_2.f(Uri.fromFile(src), Uri.fromFile(out)).g(720, 1280).h(72, 128);
        c.l.a.a_2.a_3 opt = new c.l.a.a_2.a_3(); opt.b(Bitmap.CompressFormat.JPEG); opt.c(100); u.i(opt);
        c.l.a.c_2 frag = u.c(u.d(host).getExtras());
        host.getSupportFragmentManager().beginTransaction().add(42, frag).commitNow();
        assertTrue(frag.l0());
        frag.u2(1); frag.u2(0);
        frag.m2();
        assertEquals(Activity.RESULT_OK, host.result.a);
        assertEquals(Uri.fromFile(out), c.l.a.a_2.e(host.result.b));
        assertNull(c.l.a.a_2.a(host.result.b));
        Bitmap r = BitmapFactory.decodeFile(out.getPath());
        assertEquals(72, r.getWidth()); assertEquals(128, r.getHeight());
        assertEquals("[true, false]", host.loading.toString());
        // error path
        c.l.a.a_2 bad = c.l.a.a_2.f(Uri.fromFile(new File(dir, "missing.png")), Uri.fromFile(out));
        c.l.a.c_2 f2 = bad.c(bad.d(host).getExtras());
        host.getSupportFragmentManager().beginTransaction().replace(42, f2).commitNow();
        f2.m2();
        assertEquals(96, host.result.a);
        assertNotNull(c.l.a.a_2.a(host.result.b));
    }

    @Test
    public void download() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = new byte[100000];
        server.createContext("/f", ex -> { ex.sendResponseHeaders(200, body.length); ex.getResponseBody().write(body); ex.close(); });
        server.createContext("/missing", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
        File dir = new File(System.getProperty("java.io.tmpdir"), "h1dl" + System.nanoTime());
        List<String> events = new ArrayList<>();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        c.b.r.a_2 t = c.b.g_2.b(base + "/f", dir.getPath(), "x.bin").a();
        t.F(() -> events.add("start"));
        t.E(p -> events.add("p" + p.m * 100 / p.n));
        t.K(new c.b.c_2() { public void a() { events.add("done"); } public void b(c.b.a_2 e) { events.add("err " + e.cause); } });
        c.b.r.a_2 t2 = c.b.g_2.b(base + "/missing", dir.getPath(), "y.bin").a();
        List<String> ev2 = new ArrayList<>();
        t2.K(new c.b.c_2() { public void a() { ev2.add("done"); } public void b(c.b.a_2 e) { ev2.add("err"); } });
        for (int i = 0; i < 100 && (!events.contains("done") || ev2.isEmpty()); i++) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); }
        server.stop(0);
        System.out.println(events);
        assertEquals("start", events.get(0));
        assertEquals("done", events.get(events.size() - 1));
        assertTrue(events.contains("p100"));
        assertEquals(100000, new File(dir, "x.bin").length());
        assertEquals("[err]", ev2.toString());
        assertFalse(new File(dir, "y.bin").exists());
        assertFalse(new File(dir, "y.bin.temp").exists());
    }
}
