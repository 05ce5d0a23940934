/*
 * Stand-in for the vendor's surveys server, which can't be had here: the endpoints of
 * com.selbero.eventserver.EventServer under surveys/ (the setting CONFIG_surveys_base_url) that
 * the app's surveys module calls (EbRemoteDataSource, EbAnswerRemoteDataSource). It answers the
 * surveys it holds (Store) and stores the answers posted.
 */
package com.selbero.eventserver;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class SurveyApi {

    static final String PREFIX = "surveys/";

    private final Store store;

    SurveyApi(Store store) {
        this.store = store;
    }

    /** Answers the paths under surveys/ this class serves; false for any other. */
    boolean handle(Call c, String path) throws IOException, SQLException {
        if ("surveys".equals(path)) {
            surveys(c);
            return true;
        }
        if ("answers".equals(path) && "POST".equals(c.method)) {
            answers(c);
            return true;
        }
        return false;
    }

    /**
     * surveys/surveys: {"surveys":[{id,title,active,version,type,link_type,items:[{id,title,type,
     * question_type,position,options,parameters}],links:[{id,active,object_type,object_id}]}]},
     * as SurveyMapper.fromJson reads it.
     */
    private void surveys(Call c) throws IOException, SQLException {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : store.query("SELECT * FROM survey ORDER BY id")) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> i : store.query("SELECT * FROM survey_item WHERE survey_id = ? ORDER BY position", s.get("id"))) {
                items.add(Json.obj("id", String.valueOf(i.get("id")), "title", i.get("title"), "type", "question",
                        "question_type", i.get("question_type"), "position", i.get("position"),
                        "options", i.get("options") == null ? null : Json.parse((String) i.get("options")),
                        "parameters", i.get("parameters") == null ? null : Json.parse((String) i.get("parameters"))));
            }
            List<Object> links = new ArrayList<>();
            for (Map<String, Object> l : store.query("SELECT * FROM survey_link WHERE survey_id = ? ORDER BY id", s.get("id"))) {
                links.add(Json.obj("id", String.valueOf(l.get("id")), "active", 1, "object_type", l.get("object_type"),
                        "object_id", l.get("object_id")));
            }
            out.add(Json.obj("id", String.valueOf(s.get("id")), "title", s.get("title"), "active", s.get("active"),
                    "version", String.valueOf(s.get("version")), "type", "survey", "link_type", s.get("link_type"),
                    "visible", 1, "items", items, "links", links));
        }
        c.json(200, Json.obj("surveys", out));
    }

    /**
     * surveys/answers: POST {"answers":[{id,survey_id,question_id,value,linked_objects}]} stores
     * each answer (by its id; a later post of the same id replaces it).
     */
    private void answers(Call c) throws IOException, SQLException {
        List<Object> posted = c.array("answers");
        if (posted == null) {
            c.error(400, 4000, "No answers.");
            return;
        }
        for (Object o : posted) {
            if (o instanceof Map) {
                Map<?, ?> a = (Map<?, ?>) o;
                Object value = a.get("value");
                store.update("INSERT OR REPLACE INTO survey_answer (id, survey_id, question_id, value) VALUES (?, ?, ?, ?)",
                        Json.text(a.get("id")), Json.text(a.get("survey_id")), Json.text(a.get("question_id")),
                        value instanceof String ? value : Json.write(value));
            }
        }
        c.json(200, Json.obj("success", true, "stored", posted.size()));
    }
}
