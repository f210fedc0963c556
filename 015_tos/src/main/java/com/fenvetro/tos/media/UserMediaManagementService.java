package com.fenvetro.tos.media;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.tos.api.UserNotFoundException;
import com.fenvetro.tos.data.GameScore;
import com.fenvetro.tos.data.UserKey;
import com.fenvetro.tos.enums.GameType;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * Every call is remote and may fail with RemoteException, as well as UserNotFoundException when
 * the user key matches no user.
 */
@RMIServiceInterface
public interface UserMediaManagementService {

	/**
	 * Gets scores for specified gameType.
	 * Multiple {@link GameScore#getLevel() game levels} can be returned for multi-level games.
	 * @return Map(level -> List&lt;GameScore&gt;).
	 * @throws UserNotFoundException if user is not found.
	 */
	Map<String, List<GameScore>> getGameScores(UserKey userKey, GameType gameType) throws RemoteException, UserNotFoundException;

	/**
	 * Updates user's game score.
	 * @throws UserNotFoundException if user is not found.
	 */
	void updateGameScore(GameScore gameScore) throws RemoteException, UserNotFoundException;
}
