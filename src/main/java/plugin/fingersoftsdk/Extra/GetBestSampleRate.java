/*
 * Returns to Lua an audio output sample rate in Hz, read from Android's AudioManager or
 * AudioTrack. It does not touch the ad manager, and it returns 0 when no Corona activity exists.
 */
package plugin.fingersoftsdk.Extra;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import plugin.fingersoftsdk.Manager.DataManager;
import plugin.fingersoftsdk.Manager.Log;

public class GetBestSampleRate implements NamedJavaFunction {

    @Override
    public String getName() {
        return "getBestSampleRate";
    }

    @Override
    public int invoke(LuaState L) {
        final Activity activity = CoronaEnvironment.getCoronaActivity();
        int result = 0;

        if (activity != null) {
            Log.d(DataManager.getInstance().applicationTag, "Invoke GetBestSampleRate");
            // The output's own rate where the device reports one, else the native rate of the music stream.
            AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            String rate = audio == null ? null : audio.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            // The property is a decimal string, so a reported "48000" becomes 48000. When the
            // audio service itself is missing, rate stays null and the music-stream fallback
            // supplies the value.
            result = rate != null ? Integer.parseInt(rate) : AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
        }
        L.pushInteger(result);
        return 1;
    }
}
