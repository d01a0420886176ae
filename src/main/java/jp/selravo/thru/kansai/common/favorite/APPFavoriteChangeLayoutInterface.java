package jp.selravo.thru.kansai.common.favorite;

//**********************************************************************
// APPFavoriteChangeLayoutInterface
//**********************************************************************
public interface APPFavoriteChangeLayoutInterface {
    
    // 閉じる
    public void onClose();
}
