package engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native game engine, which is not rebuilt: the shadows beside this file answer
 * the app's native methods under Robolectric. Each call is recorded here and printed as one line.
 */
public final class Engine
{
    public static final List<String> calls = new ArrayList<String>();

    // What NativeGetExitCode answers.
    public static int exitCode = 0;

    static void record(String method, Object... args)
    {
        StringBuilder call = new StringBuilder(method).append('(');
        for (int i = 0; i < args.length; i++)
        {
            call.append(i == 0 ? "" : ", ").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("engine: " + call);
    }
}
