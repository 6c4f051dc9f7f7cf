import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore {
	//This keeps the game's progress in one record of the phone's record store

	public static final String storeName = "RaceScores";
	public static final int versionCode = 100;		//Version of the game, sent to the ranking server

	public int[] scores = new int[2];				//0: highest score, 1: last score
	public String timeString = "000000";			//The story's accumulated time, HHMMSS
	public int mistakes;
	public int baseBonus;
	public String[] bestTimes = {"999999", "999999", "999999", "999999", "999999"};	//Fastest lap of each course, HHMMSS
	public int unlockedStage = 1;					//The story stage to continue from
	public int stageLimit = 1;
	public int syncFlag;							//1 once the last score is uploaded
	public String userId = "";
	public String phoneNumber = "";
	public String password = "";

	public ScoreStore(String gid, String uid) {
		if (uid != null)
			userId = uid;
		try {
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				scores[0] = in.readInt();
				scores[1] = in.readInt();
				timeString = in.readUTF();
				mistakes = in.readInt();
				baseBonus = in.readInt();
				for (int i = 0; i < bestTimes.length; i++)
					bestTimes[i] = in.readUTF();
				unlockedStage = in.readInt();
				stageLimit = in.readInt();
				syncFlag = in.readInt();
				userId = in.readUTF();
				phoneNumber = in.readUTF();
				password = in.readUTF();
			}
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public final void save(int score, String timeString, int mistakes, int baseBonus, String[] bestTimes, int unlockedStage, int stageLimit, int syncFlag, String userId, String phoneNumber, String password)
	//Sets every field and writes the record. The score becomes the last score.
	{
		scores[1] = score;
		if (score > scores[0])
			scores[0] = score;
		this.timeString = timeString;
		this.mistakes = mistakes;
		this.baseBonus = baseBonus;
		for (int i = 0; i < this.bestTimes.length; i++)
			this.bestTimes[i] = bestTimes[i];
		this.unlockedStage = unlockedStage;
		this.stageLimit = stageLimit;
		this.syncFlag = syncFlag;
		this.userId = userId;
		this.phoneNumber = phoneNumber;
		this.password = password;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(scores[0]);
			out.writeInt(scores[1]);
			out.writeUTF(timeString);
			out.writeInt(mistakes);
			out.writeInt(baseBonus);
			for (int i = 0; i < this.bestTimes.length; i++)
				out.writeUTF(this.bestTimes[i]);
			out.writeInt(unlockedStage);
			out.writeInt(stageLimit);
			out.writeInt(syncFlag);
			out.writeUTF(userId);
			out.writeUTF(phoneNumber);
			out.writeUTF(password);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0)
				store.setRecord(1, record, 0, record.length);
			else
				store.addRecord(record, 0, record.length);
			store.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
