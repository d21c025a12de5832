/*
 * Wraps MIDP media players for the game music. loadTracks releases any old players and then
 * realizes one MIDI player from /mj2.mid in slot 0 of three, looped 25 times at level 100.
 * playTrack starts it only when playbackReady, which GameScreen saves and restores, is at least 1.
 * stopAll and setVolume work on the arrays that loadTracks fills, so loadTracks must run first;
 * releasePlayers sets the player array back to null.
 */
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    private Player[] players;
    private VolumeControl[] volumeControls;
    int currentTrack = -1;
    /**
     * -1 until the saved value is loaded; playTrack does nothing while it is below 1.
     */
    int playbackReady = -1;

    public final void loadTracks() {
        this.releasePlayers();
        this.players = new Player[3];
        this.volumeControls = new VolumeControl[3];
        String[] paths = new String[]{"/mj2.mid"};
        String contentType = "audio/midi";
        int track = 0;

        // Any failure, such as a missing file, ends loading and leaves the later slots null.
        try {
            for (track = 0; track < paths.length; ++track) {
                if (this.players[track] != null) {
                    this.players[track].close();
                    this.players[track] = null;
                }

                byte[] data = readResourceBytes(paths[track]);
                this.players[track] = Manager.createPlayer(new ByteArrayInputStream(data), contentType);
                this.players[track].realize();
                this.players[0].setLoopCount(25);
                this.volumeControls[track] = (VolumeControl) this.players[track].getControl("VolumeControl");
                this.volumeControls[track].setLevel(100);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only track 0 can play, and a different current track is stopped first. On failure
     * currentTrack resets to -1 and the players are stopped in slot order until one throws.
     */
    public final void playTrack(int track) {
        int i = 0;
        if (track >= 0) {
            if (this.playbackReady >= 1) {
                if (track < 1) {
                    try {
                        if (track != this.currentTrack && this.currentTrack != -1) {
                            this.players[this.currentTrack].stop();
                        }

                        this.players[track].start();
                        this.currentTrack = track;
                    } catch (Exception e) {
                        this.currentTrack = -1;

                        try {
                            for (i = 0; i < this.players.length; ++i) {
                                this.players[i].stop();
                            }
                        } catch (Exception e1) {
                        }
                    }
                }
            }
        }
    }

    public final void stopAll() {
        // Each stop is guarded separately, so a null or failing slot does not prevent the later
        // slots from stopping.
        for (int i = 0; i < this.players.length; ++i) {
            Player player = this.players[i];

            try {
                player.stop();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Stop, close and deallocate are guarded one by one, so a failing step still lets the next one
     * run.
     */
    public final void releasePlayers() {
        if (this.players != null) {
            for (int i = 0; i < this.players.length; ++i) {
                Player player = this.players[i];

                try {
                    player.stop();
                } catch (Exception e) {
                }

                try {
                    player.close();
                } catch (Exception e) {
                }

                try {
                    player.deallocate();
                } catch (Exception e) {
                }

                this.players[i] = null;
            }

            this.players = null;
        }

    }

    public final void setVolume(int level) {
        for (int i = 0; i < this.volumeControls.length; ++i) {
            if (this.volumeControls[i] != null) {
                this.volumeControls[i].setLevel(level);
            }
        }

    }

    /**
     * Works like GameScreen.readResourceBytes but measures by skipping at most 40000 bytes, with
     * no recount, and opens streams through the Runtime class.
     */
    private static byte[] readResourceBytes(String path) {
        if (path == null) {
            return null;
        }

        try {
            InputStream probe;
            if ((probe = Runtime.getRuntime().getClass().getResourceAsStream(path)) == null) {
                return null;
            }

            int size = (int) probe.skip(40000L);
            probe.close();
            if (size < 1) {
                return null;
            }

            InputStream in = Runtime.getRuntime().getClass().getResourceAsStream(path);
            byte[] data = new byte[size];
            int offset = 0;
            int read;

            do {
                read = in.read(data, offset, data.length - offset);
                offset += read;
            } while (read != -1 && offset < data.length);

            in.close();
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
