/*
 * Turns stored script text into a ChartScript: the content is decoded into a model node,
 * normalized to a ScriptCode, then converted. Content that fails to decode or decodes to an
 * unexpected type yields null instead of an exception.
 */
package com.fenvetro.tos.ui.user.techchart;

import com.fenvetro.tos.thinkscript.script.ScriptType;
import com.fenvetro.tos.ui.user.centrals.chart.ChartScriptDeserializer;
import com.fenvetro.toschart.core.thinkscript.ScriptCode;
import com.fenvetro.toschart.facade.Charting;
import com.fenvetro.toschart.model.ChartScript;
import com.fenvetro.toschart.script.ScriptEssence;
import com.fenvetro.toschart.utils.ChartEntitiesConverter;

public class DefaultChartScriptDeserializer implements ChartScriptDeserializer {

  private static ScriptCode toScriptCode(ScriptType scriptType, String name, String content) {
    try {
      Object modelObject = Charting.decodeNode(content);
      // A plain string is treated as script source and wrapped with the requested name and type.
      if (modelObject instanceof String) {
        ScriptEssence essence = new ScriptEssence(name, (String) modelObject, scriptType);
        return new ScriptCode(name, essence);
      }
      if (modelObject instanceof ScriptCode) {
        // A decoded ScriptCode is returned as is, ignoring the requested name and type.
        return (ScriptCode) modelObject;
      }
      if (!(modelObject instanceof ScriptEssence)) {
        return null;
      }
      ScriptEssence model = (ScriptEssence) modelObject;
      // Copy the stored model with the new name
      ScriptEssence scriptModel = model.clone();
      scriptModel.setName(name);
      // The clone carries the requested name while the ScriptCode keeps the stored model's name.
      return new ScriptCode(model.getName(), scriptModel);
    } catch (Exception ignored) {
      return null;
    }
  }

  @Override
  public ChartScript toChartScript(ScriptType scriptType, String scriptName, String content) {
    ScriptCode code = toScriptCode(scriptType, scriptName, content);
    if (code == null) {
      return null;
    }
    return ChartEntitiesConverter.convertScriptCode(code);
  }
}
