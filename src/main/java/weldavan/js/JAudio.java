/*
 * Forwards each audio call unchanged to the static IAudio methods, covering sound effects, voice,
 * background sound and music; constructing an instance calls IAudio.Init before any of them is
 * used.
 */
package weldavan.js;

import meltera.rt.IAudio;

public class JAudio {
	public JAudio() {
		IAudio.Init();
	}

	public void PalyerSE(String fileName, int v) {
		IAudio.PalyerSE(fileName, v);
	}

	public void StopSE() {
		IAudio.StopSE();
	}

	public void PalyerVoice(String fileName, int v) {
		IAudio.PalyerVoice(fileName, v);
	}

	public void StopVoice() {
		IAudio.StopVoice();
	}

	public void StartBGS(String fileName, int voice) {
		IAudio.StartBGS(fileName, voice);
	}

	public void StopBGS() {
		IAudio.StopBGS();
	}

	public void BgsFade(int time) {
		IAudio.BgsFade(time);
	}

	public void StartBGM(String fileNameString, int voice) {
		IAudio.StartBGM(fileNameString, voice);
	}

	public void StopBGM() {
		IAudio.StopBGM();
	}

	public void BgmFade(int farme) {
		IAudio.BgmFade(farme);
	}

	public void update() {
		IAudio.update();
	}
}
