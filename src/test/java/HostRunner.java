import java.io.InputStream;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.app.Headless;
import org.microemu.app.classloader.ClassPreprocessor;
import org.microemu.app.classloader.InstrumentationConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class as the host runs the game: MicroEmulator starts the real MIDlet once, headless,
 * and the test class and the game's classes are loaded with the host's instrumentation, so that
 * Gfx reads the game's resources and draws on the host's device.
 */
public final class HostRunner extends BlockJUnit4ClassRunner{

    private static final ClassLoader GAME_LOADER = startHost();

    public HostRunner(Class<?> testClass) throws Exception{
        super(GAME_LOADER.loadClass(testClass.getName()));
    }

    private static ClassLoader startHost(){
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[]{"--rms", "memory", "Game"});
        ClassLoader loader = new ClassLoader(HostRunner.class.getClassLoader()){
            protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException{
                // Library classes, and this runner, stay with the parent
                if (name.indexOf('.') >= 0 || name.startsWith("HostRunner"))
                    return super.loadClass(name, resolve);
                Class<?> c = findLoadedClass(name);
                if (c == null){
                    InputStream in = getParent().getResourceAsStream(name + ".class");
                    if (in == null)
                        throw new ClassNotFoundException(name);
                    byte[] b = ClassPreprocessor.instrument(in, new InstrumentationConfig());
                    c = defineClass(name, b, 0, b.length);
                }
                return c;
            }
        };
        // The game's resource calls read through this loader, which finds the tests' data too
        MIDletResourceLoader.classLoader = loader;
        return loader;
    }
}
