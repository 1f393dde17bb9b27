/*
 * Declares the backend endpoints as a Retrofit interface: each method is a form-encoded POST whose
 * body is the map passed in, and whose response the Retrofit instance's converter turns into the
 * named result class. Calling a method only builds a Call. Nothing goes over the network until
 * execute() or enqueue(), and each Call can run only once, so a retry needs clone() or a fresh
 * call. Several endpoints share a result type: the five question lists all give
 * QuestionListResult, and the four dialog calls give VideoRecordDialogResult. A change to one of
 * those classes therefore changes how every response that uses it is parsed.
 */
package cn.fenvatec.app.api;

import cn.fenvatec.app.result.AddAnswerResult;
import cn.fenvatec.app.result.AliOSSParamsResult;
import cn.fenvatec.app.result.AnswerDetailResult;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.AnswerTipNumsResult;
import cn.fenvatec.app.result.ApplyDoctorResult;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.CommitAuthVideoResult;
import cn.fenvatec.app.result.ConsDetailResult;
import cn.fenvatec.app.result.ConsHowResult;
import cn.fenvatec.app.result.ConsListResult;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.ContactResult;
import cn.fenvatec.app.result.DayProfitResult;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.FastConsGrabOrderResult;
import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.NoticeResult;
import cn.fenvatec.app.result.NotificationSettingResult;
import cn.fenvatec.app.result.PassQuestionResult;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.app.result.PresListResult;
import cn.fenvatec.app.result.QuestionFeedbackResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.RegisterResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.SearchDiseaseResult;
import cn.fenvatec.app.result.SearchMedicinesDetailBResult;
import cn.fenvatec.app.result.SearchMedicinesDetailResult;
import cn.fenvatec.app.result.SearchMedicinesResult;
import cn.fenvatec.app.result.SetUserInfoResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserPhoneResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoCallResult;
import cn.fenvatec.app.result.VideoRecordCheckResult;
import cn.fenvatec.app.result.VideoRecordConfigResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordExpandTimeResult;
import cn.fenvatec.app.result.VideoRecordHelperResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordPassResult;
import cn.fenvatec.app.result.VideoRecordSelectResult;
import cn.fenvatec.app.result.VideoRecordTellUsResult;
import cn.fenvatec.common.result.YLResult;
import com.dalritec.core.base.result.IMInfoResult;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's backend API. Each method is a form POST to baseUrl + its name; ApiManager calls it by
 * name with the caller's fields and the signed-in user's uid and token. The comment names the
 * fields the app sends.
 */
public interface AppCBSApi {
    // ---- Account and profile ----

    /** username, password, method 0; or mobile, code, method 1 */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResult> login(@FieldMap Map<String, String> fields);

    /** mobile, act (login, doctor_apply, doctor_reg) */
    @FormUrlEncoded
    @POST("getSMSCode")
    Call<SMSCodeResult> getSMSCode(@FieldMap Map<String, String> fields);

    /** mobile, code, act */
    @FormUrlEncoded
    @POST("checkSMSCode")
    Call<CheckInviteCodeResult> checkSMSCode(@FieldMap Map<String, String> fields);

    /** mobile, code, passwd, invite_code */
    @FormUrlEncoded
    @POST("registerStep2")
    Call<RegisterResult> registerStep2(@FieldMap Map<String, String> fields);

    /** name, hospital, dept, medical_title, mobile, code */
    @FormUrlEncoded
    @POST("applyDoctor")
    Call<ApplyDoctorResult> applyDoctor(@FieldMap Map<String, String> fields);

    /**
     * No field list is noted here, so the posted form body holds only what the caller puts in the
     * map. Retrofit throws IllegalArgumentException if the map, or any key or value in it, is
     * null. An empty map gives an empty body.
     */
    @FormUrlEncoded
    @POST("getUserStatus")
    Call<UserStatusResult> getUserStatus(@FieldMap Map<String, String> fields);

    /**
     * Its result type UserInfoResult also defines the UserStatusInfo from which the CA certificate
     * page reads the mobile number. A change to that class reaches both this response and that
     * page.
     */
    @FormUrlEncoded
    @POST("getUserInfo")
    Call<UserInfoResult> getUserInfo(@FieldMap Map<String, String> fields);

    /** name, doctor_id, type (head, intro, adept), context */
    @FormUrlEncoded
    @POST("setUserInfo")
    Call<SetUserInfoResult> setUserInfo(@FieldMap Map<String, String> fields);

    /** doctor_id */
    @FormUrlEncoded
    @POST("getUserPhone")
    Call<UserPhoneResult> getUserPhone(@FieldMap Map<String, String> fields);

    /** doctor_id */
    @FormUrlEncoded
    @POST("getIMInfos")
    Call<IMInfoResult> getIMInfos(@FieldMap Map<String, String> fields);

    /**
     * The converter the Retrofit instance was built with turns the response into
     * AliOSSParamsResult. A body that does not fit that class fails in the converter: enqueue
     * reports the failure through onFailure, and execute() throws it.
     */
    @FormUrlEncoded
    @POST("getAliOSSParams")
    Call<AliOSSParamsResult> getAliOSSParams(@FieldMap Map<String, String> fields);

    /**
     * Returning a Call means the request is built but not sent. Each returned Call can be executed
     * or enqueued once, so showing the banners again needs clone() or a new call to this method.
     */
    @FormUrlEncoded
    @POST("getBanners")
    Call<BannerResult> getBanners(@FieldMap Map<String, String> fields);

    /**
     * An HTTP error status does not reach onFailure. Retrofit hands it to onResponse with
     * isSuccessful() false and body() null, so a caller reading PopupResult has to allow for a
     * null body.
     */
    @FormUrlEncoded
    @POST("getPopupInfo")
    Call<PopupResult> getPopupInfo(@FieldMap Map<String, String> fields);

    /** state 0 reads, state 1 writes message_state */
    @FormUrlEncoded
    @POST("getNotificationSetting")
    Call<NotificationSettingResult> getNotificationSetting(@FieldMap Map<String, String> fields);

    /** type, content */
    @FormUrlEncoded
    @POST("contact")
    Call<ContactResult> contact(@FieldMap Map<String, String> fields);

    /** authen_video_url */
    @FormUrlEncoded
    @POST("commitAuthVideoInfo")
    Call<CommitAuthVideoResult> commitAuthVideoInfo(@FieldMap Map<String, String> fields);

    /** type, page */
    @FormUrlEncoded
    @POST("getNotices")
    Call<NoticeResult> getNotices(@FieldMap Map<String, String> fields);

    // ---- Questions and answers ----

    /** doctor_id */
    @FormUrlEncoded
    @POST("getAnswerTipNums")
    Call<AnswerTipNumsResult> getAnswerTipNums(@FieldMap Map<String, String> fields);

    /**
     * Returns DoctorDiseResult, a separate type from searchDise's SearchDiseResult and
     * searchDisease's SearchDiseaseResult. The three responses are parsed independently, and a
     * field added to one is not seen by the others.
     */
    @FormUrlEncoded
    @POST("getDoctorDise")
    Call<DoctorDiseResult> getDoctorDise(@FieldMap Map<String, String> fields);

    /** dise */
    @FormUrlEncoded
    @POST("searchDise")
    Call<SearchDiseResult> searchDise(@FieldMap Map<String, String> fields);

    /** doctor_id, keyword_id, page */
    @FormUrlEncoded
    @POST("getQuestionList")
    Call<QuestionListResult> getQuestionList(@FieldMap Map<String, String> fields);

    /** doctor_id, keyword_id, page */
    @FormUrlEncoded
    @POST("getTextQuestionList")
    Call<QuestionListResult> getTextQuestionList(@FieldMap Map<String, String> fields);

    /** doctor_id, page */
    @FormUrlEncoded
    @POST("getQuestionListRequired")
    Call<QuestionListResult> getQuestionListRequired(@FieldMap Map<String, String> fields);

    /** doctor_id, keyword_id, page */
    @FormUrlEncoded
    @POST("getSearchQuestionList")
    Call<QuestionListResult> getSearchQuestionList(@FieldMap Map<String, String> fields);

    /** doctor_id, keyword_id, page */
    @FormUrlEncoded
    @POST("getSearchTextQuestionList")
    Call<QuestionListResult> getSearchTextQuestionList(@FieldMap Map<String, String> fields);

    /** type */
    @FormUrlEncoded
    @POST("getQuestionRedPacketInfos")
    Call<RedPacketResult> getQuestionRedPacketInfos(@FieldMap Map<String, String> fields);

    /** doctor_id, content, position */
    @FormUrlEncoded
    @POST("sendQuestionFeedback")
    Call<QuestionFeedbackResult> sendQuestionFeedback(@FieldMap Map<String, String> fields);

    /** doctor_id, type */
    @FormUrlEncoded
    @POST("getAnswerSummary")
    Call<AnswerSummaryResult> getAnswerSummary(@FieldMap Map<String, String> fields);

    /** question_id, doctor_id */
    @FormUrlEncoded
    @POST("checkTextQuestion")
    Call<CheckTextQuestionResult> checkTextQuestion(@FieldMap Map<String, String> fields);

    /** doctor_id, question_id, keyword_id */
    @FormUrlEncoded
    @POST("passTextQuestion")
    Call<PassQuestionResult> passTextQuestion(@FieldMap Map<String, String> fields);

    /** doctor_id, questionId, userstatus, content, answerId */
    @FormUrlEncoded
    @POST("addTextAnswer")
    Call<AddAnswerResult> addTextAnswer(@FieldMap Map<String, String> fields);

    /** questionId, voice_path (the recording's path in the media bucket), answerId */
    @FormUrlEncoded
    @POST("addVoiceAnswer")
    Call<AddAnswerResult> addVoiceAnswer(@FieldMap Map<String, String> fields);

    /** doctor_id, userstatus, order, month, page */
    @FormUrlEncoded
    @POST("getAnswerList")
    Call<AnswerListResult> getAnswerList(@FieldMap Map<String, String> fields);

    /** doctor_id, userstatus, order, month, page */
    @FormUrlEncoded
    @POST("getTextAnswerList")
    Call<AnswerListResult> getTextAnswerList(@FieldMap Map<String, String> fields);

    /** id, doctor_id, is_del ... */
    @FormUrlEncoded
    @POST("getAnswerDetail")
    Call<AnswerDetailResult> getAnswerDetail(@FieldMap Map<String, String> fields);

    /** aid, doctor_id, is_del */
    @FormUrlEncoded
    @POST("getTextAnswerDetail")
    Call<AnswerDetailResult> getTextAnswerDetail(@FieldMap Map<String, String> fields);

    /** month (yyyy-MM) */
    @FormUrlEncoded
    @POST("getDayProfit")
    Call<DayProfitResult> getDayProfit(@FieldMap Map<String, String> fields);

    // ---- Video records ----

    @FormUrlEncoded
    @POST("getVideoRecordConfig")
    Call<VideoRecordConfigResult> getVideoRecordConfig(@FieldMap Map<String, String> fields);

    /** page */
    @FormUrlEncoded
    @POST("getVideoRecordSelectList")
    Call<VideoRecordListResult> getVideoRecordSelectList(@FieldMap Map<String, String> fields);

    /** page */
    @FormUrlEncoded
    @POST("getVideoRecordWaitList")
    Call<VideoRecordListResult> getVideoRecordWaitList(@FieldMap Map<String, String> fields);

    /** page, review_status, dataselect */
    @FormUrlEncoded
    @POST("getVideoRecordDoneList")
    Call<VideoRecordListResult> getVideoRecordDoneList(@FieldMap Map<String, String> fields);

    /** qid */
    @FormUrlEncoded
    @POST("selectVideoRecord")
    Call<VideoRecordSelectResult> selectVideoRecord(@FieldMap Map<String, String> fields);

    /** qid, aid */
    @FormUrlEncoded
    @POST("unselectVideoRecord")
    Call<VideoRecordSelectResult> unselectVideoRecord(@FieldMap Map<String, String> fields);

    /** qid */
    @FormUrlEncoded
    @POST("passVideoRecord")
    Call<VideoRecordPassResult> passVideoRecord(@FieldMap Map<String, String> fields);

    /** qid, aid */
    @FormUrlEncoded
    @POST("checkVideoRecord")
    Call<VideoRecordCheckResult> checkVideoRecord(@FieldMap Map<String, String> fields);

    /** qid */
    @FormUrlEncoded
    @POST("expandVideoRecordTime")
    Call<VideoRecordExpandTimeResult> expandVideoRecordTime(@FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("videoRecordSelectTellUs")
    Call<VideoRecordTellUsResult> videoRecordSelectTellUs(@FieldMap Map<String, String> fields);

    /**
     * Shares VideoRecordDialogResult with showedVideoRecordAnswerDialog and the two helper-dialog
     * calls below. All four responses must fit that one class.
     */
    @FormUrlEncoded
    @POST("checkVideoRecordAnswerDialog")
    Call<VideoRecordDialogResult> checkVideoRecordAnswerDialog(@FieldMap Map<String, String> fields);

    /**
     * Same form-POST shape and result type as the check call above, with only the path string
     * differing. Which server action runs is decided by this string alone.
     */
    @FormUrlEncoded
    @POST("showedVideoRecordAnswerDialog")
    Call<VideoRecordDialogResult> showedVideoRecordAnswerDialog(@FieldMap Map<String, String> fields);

    /**
     * Helper-dialog counterpart of checkVideoRecordAnswerDialog; its response parses into the same
     * VideoRecordDialogResult as the answer-dialog pair.
     */
    @FormUrlEncoded
    @POST("checkVideoRecordHelperDialog")
    Call<VideoRecordDialogResult> checkVideoRecordHelperDialog(@FieldMap Map<String, String> fields);

    /**
     * As with the other three dialog calls, no field list is noted, so the body carries only the
     * caller's map. A null value in it stops the request before it is sent.
     */
    @FormUrlEncoded
    @POST("showedVideoRecordHelperDialog")
    Call<VideoRecordDialogResult> showedVideoRecordHelperDialog(@FieldMap Map<String, String> fields);

    /**
     * Returns VideoRecordHelperResult, not the dialog result type of the four calls above. Its
     * response has its own shape.
     */
    @FormUrlEncoded
    @POST("getVideoRecordHelpInfo")
    Call<VideoRecordHelperResult> getVideoRecordHelpInfo(@FieldMap Map<String, String> fields);

    // ---- Consultations and prescriptions ----

    /** cur, order_no, page */
    @FormUrlEncoded
    @POST("getConsultationFastList")
    Call<ConsListResult> getConsultationFastList(@FieldMap Map<String, String> fields);

    /** cur, order_no, page */
    @FormUrlEncoded
    @POST("getConsultationProList")
    Call<ConsListResult> getConsultationProList(@FieldMap Map<String, String> fields);

    /** cur, order_no, page */
    @FormUrlEncoded
    @POST("getConsultationTakingList")
    Call<ConsListResult> getConsultationTakingList(@FieldMap Map<String, String> fields);

    /** cur, order_no, page */
    @FormUrlEncoded
    @POST("getConsultationOverList")
    Call<ConsListResult> getConsultationOverList(@FieldMap Map<String, String> fields);

    /**
     * Shares ConsHowResult with readConsultationHowInfo, so one class parses both responses, and a
     * field it lacks is dropped from either.
     */
    @FormUrlEncoded
    @POST("getConsultationHowInfo")
    Call<ConsHowResult> getConsultationHowInfo(@FieldMap Map<String, String> fields);

    /**
     * Differs from getConsultationHowInfo only in its path. With no field list noted for either,
     * the same map can be passed to both.
     */
    @FormUrlEncoded
    @POST("readConsultationHowInfo")
    Call<ConsHowResult> readConsultationHowInfo(@FieldMap Map<String, String> fields);

    /** order_type */
    @FormUrlEncoded
    @POST("fastConsGrabOrder")
    Call<FastConsGrabOrderResult> fastConsGrabOrder(@FieldMap Map<String, String> fields);

    /** doctor_id, id, from, cto */
    @FormUrlEncoded
    @POST("getConsultationDetail")
    Call<ConsDetailResult> getConsultationDetail(@FieldMap Map<String, String> fields);

    /** doctor_id, orderid, accepts_state 2 or 4, reason, is_add_skip */
    @FormUrlEncoded
    @POST("putConsultationReceiveStatus")
    Call<ConsReceiveResult> putConsultationReceiveStatus(@FieldMap Map<String, String> fields);

    /** fromUserId, toUserId, order_no */
    @FormUrlEncoded
    @POST("pushStartVideoCall")
    Call<VideoCallResult> pushStartVideoCall(@FieldMap Map<String, String> fields);

    /** callId, orderNo, times, hangup */
    @FormUrlEncoded
    @POST("pushVideoCallInfo")
    Call<VideoCallResult> pushVideoCallInfo(@FieldMap Map<String, String> fields);

    /** page */
    @FormUrlEncoded
    @POST("sendPrescriptionList")
    Call<PresListResult> sendPrescriptionList(@FieldMap Map<String, String> fields);

    /** order_id, patient_id, diagnosis_id, diagnosis, medicines[i][id] and medicines[i][usage] */
    @FormUrlEncoded
    @POST("commitPrescription")
    Call<YLResult> commitPrescription(@FieldMap Map<String, String> fields);

    /** name, page */
    @FormUrlEncoded
    @POST("searchDisease")
    Call<SearchDiseaseResult> searchDisease(@FieldMap Map<String, String> fields);

    /** name, page */
    @FormUrlEncoded
    @POST("searchMedicines")
    Call<SearchMedicinesResult> searchMedicines(@FieldMap Map<String, String> fields);

    /** name, page */
    @FormUrlEncoded
    @POST("searchMedicinesB")
    Call<SearchMedicinesResult> searchMedicinesB(@FieldMap Map<String, String> fields);

    /** id */
    @FormUrlEncoded
    @POST("getPresMedicinesDetail")
    Call<SearchMedicinesDetailResult> getPresMedicinesDetail(@FieldMap Map<String, String> fields);

    /** id */
    @FormUrlEncoded
    @POST("getPresMedicinesDetailB")
    Call<SearchMedicinesDetailBResult> getPresMedicinesDetailB(@FieldMap Map<String, String> fields);
}
