/*
 * Wraps the system AudioManager for one activity, reading each stream's maximum and current level
 * once at construction. It then offers raise, lower, set, mute and ringer-mode operations per
 * stream. Every volume change passes flags 0, so no system volume panel or sound goes with it.
 * After each change, the matching current-volume field is refreshed by reading the level back
 * rather than trusting the requested value. The ByValue methods treat their argument as an
 * absolute level clamped on one side only, the plain increase and decrease methods move one system
 * step, and mute and unmute share musicCurVol to remember the level to restore.
 */
package com.lorvimex.androidplugin.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

public class AudioManagerController 
{
	protected static final String TAG = "AudioManagerController";
	/**
	 * Obtained once in the constructor from the activity's base context; the mutators do nothing
	 * while it is null.
	 */
	private AudioManager am;
	private Activity activity;
	
	/**
	 * This and the other max fields are snapshots taken at construction and never refreshed, and
	 * the ByValue clamps compare against them.
	 */
	public int musicMaxVol;
	/**
	 * Integer half of the music maximum, so 15 gives 7 and 7 gives 3; it is the fallback level for
	 * mute and unmute when no nonzero level is remembered.
	 */
	public int musicHalfVol;
	/**
	 * Holds the last music level read, and across a mute it holds the level that
	 * unMuteMusicStreamVolume will restore.
	 */
	private int musicCurVol;
	
	public int systemMaxVol;
	private int systemCurVol;
	
	public int ringMaxVol;
	private int ringCurVol;
	
	public int voiceCallMaxVol;
	private int voiceCallCurVol;
	
	public int notificationMaxVol;
	private int notificationCurVol;
	
	public int alarmMaxVol;
	private int alarmCurVol;
	
	public AudioManagerController( Activity activity ) 
	{
		this.activity = activity;
		// am is always null at this point in a new object, so this block runs on every
		// construction.
		if( am == null )
		{
			am = (AudioManager) this.activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			
			musicMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			musicHalfVol = musicMaxVol / 2;
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);

			systemMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);

			ringMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_RING);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);

			voiceCallMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
			voiceCallCurVol =  am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			notificationMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
			notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			alarmMaxVol = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}
	
	/**
	 * No clamping here: value goes straight to setStreamVolume, and the field then records
	 * whatever level the system actually applied.
	 */
	public void setMusicStreamVolume( final int value) 
	{
		if( am != null )
		{
			am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	public void muteMusicStreamVolume() 
	{
		if( am != null )
		{
			// A nonzero current level is remembered for unmute; if the stream is already silent,
			// the half level is stored instead. With a maximum of 15, muting at 9 stores 9, and
			// muting at 0 stores 7.
			if( am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0 )
			{
				musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
			}
			else
			{
				musicCurVol = musicHalfVol;
			}
			// Zeroed only after the level is read, because a read taken afterwards would always
			// see 0 and fall back to the half level.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		}
	}
	
	public void unMuteMusicStreamVolume() 
	{
		if( am != null )
		{
			// Covers a stored level of 0, for example after setMusicStreamVolume(0), so unmute
			// restores the half level instead of 0 whenever the maximum is at least 2.
			if( musicCurVol == 0 )
			{
				musicCurVol = musicHalfVol;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, musicCurVol, 0);
		}
	}

	/*
	 * AudioManager.ADJUST_LOWER,
	 * AudioManager.ADJUST_RAISE, 
	 * AudioManager.ADJUST_SAME
	 * */
	public void increaseMusicVolume( ) 
	{
		// ADJUST_RAISE moves the stream one system-defined step up, and the new level is read back
		// because the step size and the ceiling are set by the system.
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	public void increaseMusicVolumeByValue( int value) 
	{
		if( am != null )
		{
			// value is an absolute target, not an increment: with a maximum of 15, 20 becomes 15,
			// and 4 sets the stream to 4 even if it was higher. Values below 0 are not clamped
			// here.
			if( value > musicMaxVol)
			{
				value = musicMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	public void decreaseMusicVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	public void decreaseMusicVolumeByValue( int value) 
	{
		if( am != null )
		{
			// Only the lower bound is clamped: -3 becomes 0, while a value above the maximum is
			// passed on unchanged to setStreamVolume.
			if( value <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
			musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
	}

	public void increaseRingVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}

	public void increaseRingVolumeByValue(int value) 
	{
		if( am != null )
		{
			// Using >= rather than > gives the same result, since a value equal to the maximum is
			// replaced by itself.
			if( value >= ringMaxVol)
			{
				value = ringMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_RING, value, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}
	
	public void decreaseRingVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}

	public void decreaseRingVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_RING, value, 0);
			ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		}
	}

	public void increaseAlarmVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_RAISE, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}

	/**
	 * Uses the same upper clamp as the music version, against alarmMaxVol as read at construction.
	 */
	public void increaseAlarmVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value > alarmMaxVol)
			{
				value = alarmMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_ALARM, value, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}

	public void decreaseAlarmVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_ALARM, AudioManager.ADJUST_LOWER, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}

	public void decreaseAlarmVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_ALARM, value, 0);
			alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		}
	}

	public void increaseNotificationVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_RAISE, 0);
			notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}

	public void increaseNotificationVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value > notificationMaxVol)
			{
				value = notificationMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, value, 0);
			notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}

	public void decreaseNotificationVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, AudioManager.ADJUST_LOWER, 0);
			notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}

	public void decreaseNotificationVolumeByValue(int value) 
	{
		if( am != null)
		{
			if( value  <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, value, 0);
			notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		}
	}

	public void increaseSystemVolume() 
	{
		if( am != null)
		{
			am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_RAISE, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}

	/**
	 * Clamped against systemMaxVol as read at construction, so this clamp keeps the old value even
	 * if the system maximum changes later.
	 */
	public void increaseSystemVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value >= systemMaxVol)
			{
				value = systemMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, value, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}

	public void decreaseSystemVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_LOWER, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}

	public void decreaseSystemVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_SYSTEM, value, 0);
			systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		}
	}
	
	public void increaseVoiceCallVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}

	/**
	 * Clamped against voiceCallMaxVol, which comes from the STREAM_VOICE_CALL range rather than
	 * the music range.
	 */
	public void increaseVoiceCallVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value >= voiceCallMaxVol)
			{
				value = voiceCallMaxVol;
			}
			am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, value, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}

	public void decreaseVoiceCallVolume() 
	{
		if( am != null )
		{
			am.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, 0);
			voiceCallCurVol = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}

	public void decreaseVoiceCallVolumeByValue(int value) 
	{
		if( am != null )
		{
			if( value <= 0)
			{
				value = 0;
			}
			am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, value, 0);
			voiceCallCurVol =  am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}
	}
	
	/**
	 * These getters read the live level from the system, so they see changes made by hardware keys
	 * or other apps, and they update the cached field as a side effect.
	 */
	public int getCurrentMusicVolume() 
	{
		musicCurVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		return musicCurVol;
	}
	
	public int getCurrentAlarmVolume() 
	{
		alarmCurVol = am.getStreamVolume(AudioManager.STREAM_ALARM);
		return alarmCurVol;
	}
	
	public int getCurrentNotificationVolume() 
	{
		notificationCurVol = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		return notificationCurVol;
	}
	
	public int getCurrentVoiceCallVolume() 
	{
		voiceCallCurVol =  am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		return voiceCallCurVol;
	}
	
	public int getCurrentRingVolume() 
	{
		ringCurVol = am.getStreamVolume(AudioManager.STREAM_RING);
		return ringCurVol;
	}
	
	public int getCurrentSystemVolume() 
	{
		systemCurVol = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
		return systemCurVol;
	}
	
	/**
	 * The ringer-mode setters change the device-wide ringer mode and touch none of the stream
	 * volume fields in this class.
	 */
	public void setRingNormal() 
	{
		if( am != null )
		{
			am.setRingerMode(AudioManager.RINGER_MODE_NORMAL); 
		}
	}
	
	public void setRingSilent() 
	{
		if( am != null )
		{
			am.setRingerMode(AudioManager.RINGER_MODE_SILENT); 
		}
	}
	
	public void setRingVibrate() 
	{
		if( am != null )
		{
			am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE); 
		}
	}
	
	/**
	 * Returns the current ringer mode, which may be any of the RINGER_MODE values set above, not
	 * only the vibrate one.
	 */
	public int getRingVibrate()
	{
		return am.getRingerMode();
	}
}
