/* Stand-in: the program that runs a stand-in Paper server from the console. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.craftbukkit.CraftServer;

/**
 * {@code java -jar stand-in-1.0.0-all.jar [--vendor PORT] PLUGIN.jar}: a stand-in server in the
 * current folder that ticks 20 times a second and reads console lines from standard input until
 * "stop" or the end of the input; with --vendor, the vendor stand-in on that port too, its feed
 * from the folder vendor/.
 */
public final class Main {
    private static final long TICK = TimeUnit.MILLISECONDS.toNanos(50);
    private static final String END = new String("end of input");

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1 && !(args.length == 3 && args[0].equals("--vendor"))) {
            System.err.println("usage: java [-Dstandin.version=1.21.10-R0.1-SNAPSHOT] -jar stand-in-1.0.0-all.jar [--vendor PORT] PLUGIN.jar");
            System.exit(2);
        }
        if (args.length == 3) {
            File feed = new File("vendor");
            feed.mkdirs();
            vendor.Vendor.start(Integer.parseInt(args[1]), feed);
        }
        CraftServer server = new CraftServer(new File("."), StandIn.version(), line -> {
            System.out.println(line);
            System.out.flush();
        });
        StandIn standIn = StandIn.start(server, new File(args[args.length - 1]), null);
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.put(line);
            } catch (IOException | InterruptedException e) {
                // the end of the input all the same
            }
            lines.add(END);
        }, "Stand-in console");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime() + TICK;
        while (true) {
            long wait = next - System.nanoTime();
            String line = wait > 0 ? lines.poll(wait, TimeUnit.NANOSECONDS) : null;
            if (line == null) {
                server.scheduler().tick();
                next = Math.max(next + TICK, System.nanoTime() - 20 * TICK);
                continue;
            }
            if (line == END) {
                standIn.stop();
                break;
            }
            standIn.run(line);
            if (standIn.stopped()) break;
        }
        System.exit(0);
    }
}
