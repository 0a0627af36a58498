/*
 * Carries the outcome of one request: a correctness flag, the HTTP code, text, the raw JSON
 * object, an optional ResponseError and a list of parsed OBJ models. A single model is stored as a
 * one-element list, so a reader can fetch the whole list or, when exactly one item exists, just
 * that item. The getters cast the wildcard list to whatever type the caller asks for, so a wrong
 * type only fails later, when elements are read.
 */
package GlobalObjects;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.teldabex.android.console;

import java.util.ArrayList;
import java.util.List;

/**
 * this class contains a list of response objects (in one object is possible)
 */
public class ResponseData {
    public boolean isCorrect = false;
    public int resCode = 0; //http status code
    public String resText = ""; //result text
    public JsonObject data = null; //complete json object (access any field)
    private List<?> dataObject; //example list of obj_arayeshgah
    public ResponseError error;

    public ResponseData() {
        error = null;
    }

    public ResponseData(ResponseError error) {
        this.error = error;
    }

    public <T extends OBJ> void setDataObject(List<T> obj) {
        dataObject = obj;
    }

    public <T extends OBJ> void setDataObject(T obj) {
        // A null argument leaves any earlier list in place rather than clearing it.
        if (obj != null) {
            List<T> list = new ArrayList<>();
            list.add(obj);
            dataObject = list;
        }
    }

    @Nullable
    @SuppressWarnings("all")
    public <T extends OBJ> List<T> getDataObject() {
        return (List<T>) dataObject;
    }

    @Nullable
    @SuppressWarnings("all")
    public <T extends OBJ> T getDataObject(boolean isJustOneItem) {
        List<T> list = (List<T>) dataObject;
        // A missing list returns null. A list of size zero or of size two or more logs an error
        // and also returns null.
        if (list != null) {
            if (list.size() == 1)
                return list.get(0);
            else
                console.e("parse error", " in ResponseData file : dataObject is List or empty");
        }
        return null;
    }

}
