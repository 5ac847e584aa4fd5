// Stand-in for a user playing on the phone: reads the play script named by the system property
// "play" and runs it on the Device stand-in. Run with: mvn -q -Pplay test -Dplay=stubs/device/title.play
// Commands, one a line ('#' starts a comment): wait N | tap X Y | drag X0 Y0 X1 Y1 N | type TEXT |
// back | pick FILE | shot NAME | start  (X, Y in game pixels, N in frames; start: the program started
// again from the launcher, on the same server).
package standin;

import meltera.rt.IVal;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Play
{
	@Test
	public void play() throws Exception
	{
		String script = System.getProperty("play", "stubs/device/title.play");
		List<String> lines = Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8);
		System.out.println("play " + script);
		// A first line "offline" starts the program with no server running.
		// A first line "hub" starts at the hub (Device.hub: registered account, one character, SMain);
		// "hub N" with the character at level N; "hub {json}" with these values set on it.
		boolean offline = !lines.isEmpty() && lines.get(0).trim().equals("offline");
		String[] first = lines.isEmpty() ? new String[] { "" } : lines.get(0).trim().split("\\s+");
		boolean hub = first[0].equals("hub");
		// A first line "update": the server offers resources newer than the shipped ones (its update/ pack).
		boolean update = first[0].equals("update");
		// A first line "account NAME..." starts a returning player whose account holds these characters.
		boolean account = first[0].equals("account");
		Device d = account ? new Device(Device.installAccount(java.util.Arrays.copyOfRange(first, 1, first.length)))
				: !hub ? new Device(!offline) : first.length < 2 ? Device.hub() : first[1].startsWith("{")
				? Device.hub(lines.get(0).trim().substring(3).trim()) : Device.hub(Integer.parseInt(first[1]));
		if (update)
		{
			d.server.verRes++;
		}
		for (String line : offline || hub || update || account ? lines.subList(1, lines.size()) : lines)
		{
			int hash = line.indexOf('#');
			String cmd = (hash >= 0 ? line.substring(0, hash) : line).trim();
			if (cmd.isEmpty())
			{
				continue;
			}
			String[] w = cmd.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			String[] a = arg.split("\\s+");
			System.out.println("[frame " + d.frame + "] > " + cmd);
			switch (w[0])
			{
			case "wait":
				d.frames(Integer.parseInt(a[0]));
				break;
			case "tap":
				d.tap(Integer.parseInt(a[0]), Integer.parseInt(a[1]));
				break;
			case "drag":
				d.drag(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2]),
						Integer.parseInt(a[3]), Integer.parseInt(a[4]));
				break;
			case "type":
				d.type(arg);
				break;
			case "back":
				d.back();
				break;
			case "pick":
				d.pick(arg);
				break;
			case "shot":
				d.shot(arg);
				break;
			case "start":
				d = new Device(d.server);
				break;
			default:
				throw new IllegalArgumentException("unknown play command: " + line);
			}
		}
		System.out.println("[frame " + d.frame + "] end: scene "
				+ (IVal.scene == null ? "-" : IVal.scene.getClass().getSimpleName()) + ", toasts " + d.toasts()
				+ (d.server != null ? ", requests " + d.server.requests() : ""));
	}
}
