package boxserver;

import java.io.File;

/** The box's answers for the picture viewer: the scenes a picture is tagged with. */
public class MediaHandlers {

    public static final int SET_PICTURE_SCENE = 0x7029;

    static void register(BoxServer box) {
        // request: string file id, int scenes (the app's scene bits); answer: int result, 0 when
        // set, 1 when the id names no picture
        box.register(SET_PICTURE_SCENE, (session, request, answer) -> {
            String id = request.readString();
            int scenes = request.readInt();
            BoxServer server = session.box();
            String path;
            try {
                path = server.pathOf(Integer.parseInt(id));
            } catch (NumberFormatException e) {
                path = null;
            }
            File file = path == null ? null : server.resolve(path);
            if (file == null || !file.isFile() || BoxFileInfo.typeOf(file.getName()) != BoxFileInfo.PICTURE_TYPE) {
                answer.writeInt(1);
                return true;
            }
            server.setPictureScene(path, scenes);
            answer.writeInt(0);
            return true;
        });
    }
}
