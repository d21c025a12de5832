/*
 * Loads one MIDI resource into memory and wraps it in a looping MIDP Player set to full volume,
 * which play starts, stop halts and deallocates, release closes and clears, and setVolume adjusts.
 * currentTrack holds the index play last started, or -1 when nothing is playing. Call load first,
 * since play, stop and setVolume use the arrays it creates.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

	public int currentTrack = -1;

	/**
	 * Gate for play: while below 1, play does nothing.
	 */
	public int level = -1;

	private Player players[];

	private VolumeControl volumeControls[];

	public final void load() {
		if (players == null)
			players = new Player[1];
		volumeControls = new VolumeControl[1];
		final String paths[] = { "/mj2.mid" };
		final String contentType = "audio/midi";

		int i = 0;

		try {
			// Loops once per path; any exception quits load silently, leaving later slots as they
			// were.
			do {
				if (i >= paths.length)
					break;
				if (players[i] != null) {
					players[i].close();
					players[i] = null;
				}

				byte[] b = readResource(paths[i]);

				players[i] = Manager.createPlayer(new ByteArrayInputStream(b),
						contentType);
				players[i].realize();
				players[0].setLoopCount(25);
				volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
				volumeControls[i].setLevel(100);
				i++;

			} while (true);
		} catch (Exception ex) {
			return;
		}
	}

	 public final void play(final int i) {
		  if(i < 0) return;
		  if(level < 1) return;
		  // Only index 0 is accepted, matching the single player created in load.
		  if(i >= 1) return;
		  try {
		   // Stops the previous player only when a different index was playing; replaying the same
		   // index just calls start again.
		   if(i != currentTrack && currentTrack != -1)
		    players[currentTrack].stop();
		   players[i].start();
		   currentTrack = i;
		   return;
		  } catch(Exception exception) {
		   
		  }
		  // Reached only after start or stop failed: marks nothing playing and stops every player.
		  currentTrack = -1;
		  try {
		   for(int j = 0; j < players.length; j++)
		    players[j].stop();

		   return;
		  } catch(Exception e) {
		   return;
		  }
		 }

	public final void stop() {
		if (players == null)
			return;
		for (int i = 0; i < players.length; i++) {
			Player p = players[i];
			try {
				p.stop();
				p.deallocate();
			} catch (Exception exception) {

			}
		}

	}

	public final void release() {
		if (players != null)
			for (int i = 0; i < players.length; i++) {
				Player p = players[i];
				try {
					p.stop();
				} catch (Exception exception) {

				}
				try {
					p.close();
				} catch (Exception exception) {

				}
				try {
					p.deallocate();
				} catch (Exception exception) {
					
				}
				players[i] = null;
			}

	}

	public final void setVolume(int v) {
		for (int i = 0; i < volumeControls.length; i++)
			try {
				if (volumeControls[i] != null)
					volumeControls[i].setLevel(v);
			} catch (Exception exception) {

			}

	}

	private static byte[] readResource(String filename) {
		InputStream in = null;
		byte[] b = null;
		int size = 0;
		int nbytesread = 0;
		// Read data into a byte array
		try {
			if (filename == null)
				return null;
			in = Runtime.getRuntime().getClass().getResourceAsStream(filename);
			if (in == null)
				return null;
			// Determine the resource size (at most 40000 bytes) by skipping through it
			size = (int) in.skip(40000);
			in.close();
			if (size < 1)
				return null;
			in = Runtime.getRuntime().getClass().getResourceAsStream(filename);
			b = new byte[size];
			do {
				// read may return fewer bytes than asked, so this accumulates until the buffer is
				// full or the stream ends.
				int i = in.read(b, nbytesread, b.length - nbytesread);
				nbytesread += i;
				if (i == -1 || nbytesread >= b.length)
					break;
			} while (true);
			in.close();
			return b;
		} catch (Exception exception) {
			return null;
		}
	}
}
