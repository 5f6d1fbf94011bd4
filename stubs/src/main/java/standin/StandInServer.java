// Stand-in for the Paper server itself: loads plug-ins by plugin.yml, runs 20 ticks a second,
// fires events, dispatches commands and runs the console lines, printing what players are shown.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler {

    private record Registered(Listener listener, Method method, EventPriority priority) {}

    private final File folder;
    private final PrintStream out;
    private final World world = () -> "world";
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Registered> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final ConcurrentLinkedQueue<String> console = new ConcurrentLinkedQueue<>();
    private long ticks;
    private volatile boolean running = true;

    private final CommandSender consoleSender = new CommandSender() {
        public void sendMessage(String message) {
            out.println(message);
        }

        public boolean hasPermission(String name) {
            return true;
        }
    };

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                    StandInServer.class.getClassLoader());
            server.load(loader, loader.findResource("plugin.yml"));
        }
        Thread reader = new Thread(() -> {
            for (Scanner in = new Scanner(System.in); in.hasNextLine(); )
                server.console.add(in.nextLine());
            server.console.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while (server.running) {
            server.tick();
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    public void load(ClassLoader loader, URL pluginYml) throws Exception {
        Map<String, Object> description;
        try (InputStream in = pluginYml.openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, PluginCommand> own = new LinkedHashMap<>();
        ((Map<String, Object>) description.getOrDefault("commands", Map.of()))
                .keySet().forEach(command -> own.put(command, new PluginCommand()));
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + name), own, logger(name));
        plugin.onEnable();
        out.println("Enabled " + name);
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                out.println(record.getLevel() + ": [" + name + "] " + record.getMessage());
            }

            public void flush() {}

            public void close() {}
        });
        return logger;
    }

    public void tick() {
        for (String line; (line = console.poll()) != null; ) {
            try {
                line(line);
            } catch (RuntimeException e) {
                out.println("Error: " + e);
            }
        }
        ticks++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= ticks) {
                // A period below 1 is treated as 1, so every task repeats; in Paper a negative
                // period runs the task once.
                task.next = ticks + Math.max(1, task.period);
                task.run.accept(task);
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    public void line(String line) {
        String[] a = line.trim().split(" +");
        switch (a[0]) {
            case "" -> {}
            case "join" -> {
                List<String> granted = Arrays.asList(a).subList(2, a.length);
                players.put(a[1], new StandInPlayer(a[1], granted.contains("op"), granted));
            }
            case "quit" -> players.remove(a[1]).online = false;
            case "tp" -> players.get(a[1]).location = new Location(world,
                    Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "craft" -> out.println("craft " + a[2] + " by " + a[1] + ": " + verdict(new CraftItemEvent(
                    new ItemStack(Material.valueOf(a[2])), players.get(a[1]), a.length > 3 && a[3].equals("shift"))));
            case "crafter" -> out.println("crafter " + a[1] + ": " + verdict(new CrafterCraftEvent(
                    () -> new Location(world, 10, 64, 10), new ItemStack(Material.valueOf(a[1])))));
            case "as" -> dispatch(players.get(a[1]), line.trim().split(" +", 3)[2]);
            case "stop" -> running = false;
            default -> dispatch(consoleSender, line);
        }
    }

    private String verdict(Event event) {
        for (Registered handler : handlers) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    // Every matching handler runs even after another has cancelled the event;
                    // Paper skips handlers marked ignoreCancelled, which this stub cannot express.
                    handler.method.invoke(handler.listener, event);
                } catch (ReflectiveOperationException e) {
                    out.println("Could not pass event: " + e.getCause());
                }
            }
        }
        return event.isCancelled() ? "cancelled" : "allowed";
    }

    private void dispatch(CommandSender sender, String line) {
        String[] a = line.trim().split(" +");
        PluginCommand command = commands.get(a[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return;
        }
        try {
            // Calls the executor directly: plugin.yml permission, aliases and usage are not
            // applied, and a false return shows nothing, unlike Paper.
            command.getExecutor().onCommand(sender, command, a[0], Arrays.copyOfRange(a, 1, a.length));
        } catch (RuntimeException e) {
            e.printStackTrace(out);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    /**
     * Color, style and flags are ignored, and the title given here is never printed; only setTitle
     * calls show up in the output.
     */
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        List<Player> shown = new ArrayList<>();
        return new BossBar() {
            public void addPlayer(Player player) {
                shown.add(player);
            }

            public void removeAll() {
                shown.clear();
                out.println("[bossbar] removed");
            }

            public void setTitle(String title) {
                out.println("[bossbar] " + title + " -> "
                        + String.join(", ", shown.stream().map(Player::getName).toList()));
            }
        };
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // getMethods sees only public methods, so a non-public @EventHandler is not registered,
        // unlike Paper, which also scans declared private ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null)
                handlers.add(new Registered(listener, method, handler.priority()));
        }
        handlers.sort(Comparator.comparing(Registered::priority));
    }

    public void runTaskTimer(Plugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        // The plugin argument is ignored, so a task is not tied to its plug-in, whereas Paper
        // refuses a disabled plug-in.
        tasks.add(new Task(task, ticks + delay, period));
    }

    private static final class Task implements BukkitTask {

        final Consumer<? super BukkitTask> run;
        final long period;
        long next;
        boolean cancelled;

        Task(Consumer<? super BukkitTask> run, long next, long period) {
            this.run = run;
            this.next = next;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private final class StandInPlayer implements Player {

        private final String name;
        private final boolean op;
        private final List<String> granted;
        private Location location = new Location(world, 0, 64, 0);
        private boolean online = true;

        StandInPlayer(String name, boolean op, List<String> granted) {
            this.name = name;
            this.op = op;
            this.granted = granted;
        }

        public String getName() {
            return name;
        }

        public boolean isOnline() {
            return online;
        }

        public Location getLocation() {
            return location;
        }

        public boolean isOp() {
            return op;
        }

        public boolean hasPermission(String permission) {
            // An op holds every permission here; in Paper an op only gets permissions whose
            // default includes ops.
            return op || granted.contains(permission);
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public void sendMessage(Component message) {
            String text = ((TextComponent) message).content();
            if (message.hoverEvent() != null)
                text += " (hover: " + ((TextComponent) message.hoverEvent().value()).content() + ")";
            if (message.clickEvent() != null)
                text += " (click: " + message.clickEvent().value() + ")";
            sendMessage(text);
        }

        public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
            // Titles are printed as a chat line, and fade timings are ignored.
            sendMessage("title: " + title + " | " + subtitle);
        }

        public void playSound(Location location, Sound sound, float volume, float pitch) {
            sendMessage("sound: " + sound + " " + volume + " " + pitch);
        }
    }
}
