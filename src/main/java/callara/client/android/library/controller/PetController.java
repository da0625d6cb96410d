/*
 * Loads pet reference data (weight tests, age conversion, breeds, diseases, medicines, symptoms
 * and knowledge items) from LocalPetStore or a bundled asset, and reports each result to a
 * Listener through a Controller. Every public method follows the same order: it builds a
 * Controller from the listener and its arguments, calls callStart, then hands a Runnable to
 * runToAsyncCommandQueueWithIO and returns the controller. Inside the Runnable, a usable result
 * goes to callNext followed by callComplete, and a failure goes to callError. Most methods turn a
 * null store result into a ClientException, but getPetBreeds turns it into an empty bean instead.
 */
package callara.client.android.library.controller;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.bean.AgeConvertBean;
import callara.client.android.library.bean.DiseaseDetailBean;
import callara.client.android.library.bean.GetDiseasesBean;
import callara.client.android.library.bean.GetPetBreedsBean;
import callara.client.android.library.bean.KnowledgeBean;
import callara.client.android.library.bean.MedicineListBean;
import callara.client.android.library.bean.WeightTestBean;
import callara.client.android.library.controller.core.BaseControllers;
import callara.client.android.library.controller.core.Controller;
import callara.client.android.library.controller.core.Listener;
import callara.client.android.library.store.local.LocalPetStore;
import callara.client.android.utils.ClientException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import dravidor.client.android.corelibrary.GsonUtils;

public class PetController extends BaseControllers {
    /**
     * Holder class for the singleton: the JVM builds INSTANCE the first time getInstance touches
     * this class, and class initialisation makes that creation thread-safe without locking.
     */
    private static class SingletonHolder {
        public static final PetController INSTANCE = new PetController();
    }

    public static PetController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to obtain the controller.
     */
    private PetController() {
    }
    
    
    /**
     * Looks up the weight test for race, breed and age in months, and attaches the breed's body type as
     * its body. The weight argument is not passed to the store and is not part of the controller
     * key.
     */
    public Controller weightTest(final Context context, final int raceId, final long breedId, final int month,final float weight, Listener<WeightTestBean> listener) {
        final Controller controller = new Controller(listener, raceId, breedId, month);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                	// Neither this method nor ageConvert checks controller.isCancel(), so the
                	// store lookup and the listener callbacks still happen after a cancel.
                	WeightTestBean test=LocalPetStore.getInstance().weightTest(context, raceId, breedId,month);
                    if (test != null) {
                    	// The body type is looked up by breed alone, and only after a test was
                    	// found, so a missing test never triggers this second lookup.
                    	test.body=LocalPetStore.getInstance().getPetBodyType(context, breedId);
                        callNext(controller, test);
                        callComplete(controller);
                    } else {
                        // A null test is thrown as a bare ClientException so that it reaches
                        // callError through the same catch as a ClientException thrown by the
                        // store.
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	// Any other exception is wrapped in a ClientException carrying a fixed
                	// message, so the listener's error path only ever receives a ClientException.
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    /**
     * Converts a pet age through LocalPetStore.ageConvert, with the type, size and age also used
     * as the controller's key values; unlike weightTest, a non-ClientException failure is wrapped
     * in a ClientException with no message.
     */
    public Controller ageConvert(final Context context,final int petType, final int bodySize, final int petAge, Listener<AgeConvertBean> listener) {
        final Controller controller = new Controller(listener, petType, bodySize, petAge);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                	AgeConvertBean test=LocalPetStore.getInstance().ageConvert(context, petType, bodySize, petAge);
                    if (test != null) {
                        callNext(controller, test);
                        callComplete(controller);
                    } else {
                        throw new ClientException();
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException());
                }
            }
        });
        return controller;
    }
    
    public Controller getPetBreeds(final Context context, final int raceId, final int type, Listener<GetPetBreedsBean> listener) {
        // The Controller gets no key values here, only the listener, even though raceId and type
        // select the data.
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the controller is cancelled before the Runnable runs, nothing is reported
                    // at all: no next, complete or error callback.
                    if (!controller.isCancel()) {
                    	GetPetBreedsBean result = LocalPetStore.getInstance().getPetBreeds(context,raceId,type);
                        // A null bean or a null breeds list is replaced with empty ones, so a
                        // lookup that finds nothing succeeds with an empty list; only exceptions
                        // thrown by the store reach callError.
                        if (result == null) {
							result = new GetPetBreedsBean();
						}
                        if (result.breeds == null) {
                        	result.breeds = new ArrayList<>();
						}
                        callNext(controller, result);
                        callComplete(controller);
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException());
                }
            }
        });
        return controller;
    }
    
    
    public Controller getDiseaseList(final Context context,final long raceId, Listener<GetDiseasesBean> listener) {
        final Controller controller = new Controller(listener, raceId);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	GetDiseasesBean beans=LocalPetStore.getInstance().getPetDiseases(context, raceId);
                        // Unlike getPetBreeds, a null bean or a null diseases list is reported as
                        // an error rather than as an empty list.
                        if (beans != null && beans.diseases!=null) {
                        	 if (beans.diseases == null) {
                             	beans.diseases = new ArrayList<>();
         					}
                            callNext(controller, beans);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    public Controller getMedicineList(final Context context,final int type, Listener<MedicineListBean> listener) {
        // type becomes a key value of the controller, but the store call below does not take it
        // and loads the full medicine list.
        final Controller controller = new Controller(listener, type);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	MedicineListBean beans=LocalPetStore.getInstance().getMedicineList(context);
                        if (beans != null) {
                        	 // A bean with no medicine list succeeds with an empty list; only a
                        	 // null bean counts as an error.
                        	 if (beans.medicineList  == null) {
                             	beans.medicineList = new ArrayList<>();
         					}
                            callNext(controller, beans);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    public Controller getPetSymptom(final Context context,final String  type, final String  positionId, Listener<Map<String, Object>> listener) {
        final Controller controller = new Controller(listener, type,positionId);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	// The store returns a map for the symptom type and body position; a null
                    	// map is reported as a ClientException.
                    	Map<String, Object> beans=LocalPetStore.getInstance().getPetSymptom(context, type, positionId);
                        if (beans != null) {
                        	 if (beans == null) {
                             	beans = new LinkedHashMap<String, Object>();
         					}
                            callNext(controller, beans);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    public Controller getSymptomDetail(final Context context,final String disease_symptom_id,final String type, Listener<List<DiseaseDetailBean>> listener) {
        // Only disease_symptom_id is passed to the Controller; type still selects the store data
        // on the next call but is not among the controller's key values.
        final Controller controller = new Controller(listener, disease_symptom_id);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	List<DiseaseDetailBean> beans=LocalPetStore.getInstance().getSymptomDetail(context, disease_symptom_id, type);
                        if (beans != null) {
                        	 if (beans == null) {
                             	beans = new ArrayList<DiseaseDetailBean>();
         					}
                            callNext(controller, beans);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    
    
    public Controller getDiseaseRelatedMoreUrl(final Context context,final String disease_id, Listener<String> listener) {
        final Controller controller = new Controller(listener,disease_id);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	String url=LocalPetStore.getInstance().getDiseaseRelatedMoreUrl(context, disease_id);
                        // A null URL is an error, while an empty string from the store passes
                        // through to callNext unchanged.
                        if (url != null) {
                        	 if (url == null) {
                        		url = "";
                             }
                            callNext(controller, url);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }
    
    public Controller getDiseaseRelated(final Context context,final String disease_id, Listener<DiseaseDetailBean> listener) {
        final Controller controller = new Controller(listener, disease_id);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!controller.isCancel()) {
                    	DiseaseDetailBean beans=LocalPetStore.getInstance().getDiseaseRelated(context, disease_id);
                        // A null detail bean is reported as an error rather than replaced with an
                        // empty bean.
                        if (beans != null) {
                        	 if (beans == null) {
                        		 beans = new DiseaseDetailBean();
         					}
                            callNext(controller, beans);
                            callComplete(controller);
                        } else {
                            throw new ClientException();
                        }
                    }
                } catch (ClientException e) {
                    callError(controller, e);
                } catch (Exception e) {
                	callError(controller, new ClientException("获取数据失败"));
                }
            }
        });
        return controller;
    }

    
    /**
     * Takes no Context and does not check isCancel; the list comes from getAllKnowledgeSync, and
     * only a null list leads to callError, with a ClientException whose message is fail.
     */
    public Controller getAllKnowledge(Listener<LinkedList<KnowledgeBean>> listener) {
        final Controller controller = new Controller(listener);
        callStart(controller);
        runToAsyncCommandQueueWithIO(new Runnable() {
            @Override
            public void run() {
                LinkedList<KnowledgeBean> knowledgeBeans = getAllKnowledgeSync();
                if (knowledgeBeans != null) {
                    callNext(controller, knowledgeBeans);
                    callComplete(controller);
                } else {
                    callError(controller, new ClientException("fail"));
                }
            }
        });
        return controller;
    }
    
    /**
     * Parses the bundled asset knowledge.json, read through the global BaseApplication.app, into a
     * list of KnowledgeBean on the calling thread.
     */
    private LinkedList<KnowledgeBean> getAllKnowledgeSync() {
    	  LinkedList<KnowledgeBean> beans;
        InputStream isTmp = null;
        try {
            isTmp = BaseApplication.app.getResources().getAssets().open("knowledge.json");
            // The anonymous TypeToken subclass keeps the generic LinkedList<KnowledgeBean> type
            // for Gson; the whole stream is read into a string and trimmed before parsing.
            beans = GsonUtils.getInstance().parse(new TypeToken<LinkedList<KnowledgeBean>>() {
            }.getType(), IOUtils.toString(isTmp).trim());
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (a missing asset, an IO error or malformed JSON) is printed and yields
            // an empty list, so getAllKnowledge reports it as a successful empty result, not as an
            // error.
            beans = new LinkedList<KnowledgeBean>();
        } finally {
            // Runs on success and on failure; isTmp is still null when open itself threw, which
            // commons-io closeQuietly ignores.
            IOUtils.closeQuietly(isTmp);
        }
        return beans;
    }
    
    
}
